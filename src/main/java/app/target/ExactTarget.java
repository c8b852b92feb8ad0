/*
 * Wraps one relative path. isValid rejects an empty path or one with a ".." segment. isMatch
 * checks the file on disk each time it is called. value returns the path once.
 */
package app.target;

import app.patch.Target;

import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.File;

/** A single path relative to the decode folder; its one candidate is the path itself. */
public class ExactTarget implements Target {
    private final String root;
    private final String path;
    private boolean taken;

    public ExactTarget(IPatchContext ctx, String path) {
        this.root = ctx.getDecodeRootPath();
        this.path = path;
    }

    @Override
    public boolean isValid() {
        // Wrapping the path in slashes also catches ".." at either end, for example "../a" becomes
        // "/../a/".
        return !path.isEmpty() && !("/" + path + "/").contains("/../");
    }

    @Override
    public boolean isMatch() {
        return new File(root, path).exists();
    }

    @Override
    public String value() {
        if (taken) {
            return null;
        }
        // From the second call on, value returns null, so the path is handed out only once.
        taken = true;
        return path;
    }

    @Override
    public boolean matches(String value) {
        return path.equals(value);
    }
}
