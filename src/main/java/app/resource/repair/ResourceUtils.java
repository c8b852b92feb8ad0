/*
 * Static helpers: XML escaping of attribute values, and closing a resource without throwing.
 */
package app.resource.repair;

import java.io.Closeable;
import java.io.IOException;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * XML-escapes an attribute value. An '&' that already starts an entity reference is kept.
     */
    public static String escapeValue(String value) {
        // '&' is handled first so that the entities added after it are not escaped again. For
        // example, "a & b &amp; c < d" gives "a &amp; b &amp; c &lt; d".
        return value.replaceAll("&(?!(#[0-9]+|#x[0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*);)", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // A null argument is ignored, and a failure to close is printed but never thrown.
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
