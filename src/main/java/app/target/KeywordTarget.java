/*
 * Parses the decoded AndroidManifest.xml once, in the constructor, with a namespace-aware pull
 * parser and collects the class names for one kind. value then returns them in document order, and
 * matches checks membership. Relative names are resolved against the manifest's package attribute.
 * Any failure to open or parse the file marks the target invalid.
 */
package app.target;

import android.util.Xml;

import app.patch.Target;

import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Class names read from the decoded AndroidManifest.xml: the application, the activities or the launcher activities. */
public class KeywordTarget implements Target {
    public enum TargetKind { APPLICATION, ACTIVITY, LAUNCHER_ACTIVITY }

    /**
     * With namespace processing on, android:name is read through this namespace, while package is
     * read without one.
     */
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private final List<String> values = new ArrayList<>();
    private boolean valid;
    private int next;

    public KeywordTarget(IPatchContext ctx, TargetKind kind) {
        try (InputStream in = new FileInputStream(ctx.getDecodeRootPath() + "/AndroidManifest.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            // Set from the manifest start tag, which comes first, so the names read later resolve
            // against it.
            String pkg = "";
            // The class of the activity or alias being read, or null outside one; the launcher
            // check at the end of an intent-filter uses it.
            String activity = null;
            boolean main = false;
            boolean launcher = false;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                String tag = parser.getName();
                if (ev == XmlPullParser.END_TAG) {
                    // An activity is added when an intent-filter inside it closes after a MAIN
                    // action and a LAUNCHER category. The contains check stops an activity with
                    // two such filters from being added twice.
                    if ("intent-filter".equals(tag) && main && launcher && activity != null
                            && kind == TargetKind.LAUNCHER_ACTIVITY && !values.contains(activity)) {
                        values.add(activity);
                    } else if ("activity".equals(tag) || "activity-alias".equals(tag)) {
                        // Cleared so that the filters of later services or receivers are not
                        // counted for this activity.
                        activity = null;
                    }
                    continue;
                }
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(NS, "name");
                if ("manifest".equals(tag)) {
                    pkg = parser.getAttributeValue(null, "package");
                } else if ("application".equals(tag) && name != null && kind == TargetKind.APPLICATION) {
                    values.add(className(pkg, name));
                } else if ("activity".equals(tag)) {
                    // For ACTIVITY only activity tags count; aliases are used only for the
                    // launcher check.
                    activity = className(pkg, name);
                    if (kind == TargetKind.ACTIVITY && activity != null) {
                        values.add(activity);
                    }
                } else if ("activity-alias".equals(tag)) {
                    // An alias stands for its target activity, so a launcher alias reports the
                    // target's class.
                    activity = className(pkg, parser.getAttributeValue(NS, "targetActivity"));
                } else if ("intent-filter".equals(tag)) {
                    // Reset for each filter, so MAIN in one filter and LAUNCHER in another do not
                    // combine.
                    main = false;
                    launcher = false;
                } else if ("action".equals(tag)) {
                    main |= "android.intent.action.MAIN".equals(name);
                } else if ("category".equals(tag)) {
                    launcher |= "android.intent.category.LAUNCHER".equals(name);
                }
            }
            valid = true;
        } catch (Exception e) {
            valid = false;
        }
    }

    /** ".Main" and "Main" name classes of the manifest's package. */
    private static String className(String pkg, String name) {
        // With package "com.ex", ".ui.Main" gives "com.ex.ui.Main" and "org.lib.Main" is kept as
        // written; a missing name stays null.
        if (name == null) {
            return null;
        }
        if (name.startsWith(".")) {
            return pkg + name;
        }
        return name.contains(".") ? name : pkg + "." + name;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isMatch() {
        return !values.isEmpty();
    }

    @Override
    public String value() {
        return next < values.size() ? values.get(next++) : null;
    }

    @Override
    public boolean matches(String value) {
        // Checks every collected name, however many value has already returned.
        return values.contains(value);
    }
}
