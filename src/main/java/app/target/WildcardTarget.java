/*
 * Expands a '/'-separated pattern against the decode folder once, in the constructor. It walks one
 * folder level per segment and keeps the paths whose every segment matches. value then returns
 * them in sorted order. matches tests a string against the whole pattern instead, so it also
 * accepts paths that did not exist when the target was built.
 */
package app.target;

import app.patch.Target;

import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** A path with '*' (any characters but '/'): its candidates are the matching paths of the decode folder. */
public class WildcardTarget implements Target {
    private final String pattern;
    private final Pattern regex;
    private final List<String> candidates = new ArrayList<>();
    private int next;

    public WildcardTarget(IPatchContext ctx, String pattern) {
        this.pattern = pattern;
        this.regex = glob(pattern);
        // The limit -1 keeps empty segments, so a trailing '/' adds an empty last segment that no
        // file name matches.
        String[] parts = pattern.split("/", -1);
        Pattern[] segments = new Pattern[parts.length];
        for (int i = 0; i < parts.length; i++) {
            segments[i] = glob(parts[i]);
        }
        collect(new File(ctx.getDecodeRootPath()), "", 0, segments);
    }

    private static Pattern glob(String text) {
        // Quotes the text and opens a gap for each '*': "drawable*" becomes \Qdrawable\E[^/]*\Q\E,
        // which matches both "drawable" and "drawable-hdpi".
        return Pattern.compile("\\Q" + text.replace("*", "\\E[^/]*\\Q") + "\\E");
    }

    private void collect(File dir, String prefix, int level, Pattern[] segments) {
        String[] names = dir.list();
        // list returns null for a file or an unreadable folder, which ends that branch.
        if (names == null) {
            return;
        }
        // Sorting within each folder puts the candidates in path order.
        Arrays.sort(names);
        for (String name : names) {
            if (!segments[level].matcher(name).matches()) {
                continue;
            }
            if (level == segments.length - 1) {
                // The last segment can match a file or a folder, and both are kept.
                candidates.add(prefix + name);
            } else {
                collect(new File(dir, name), prefix + name + "/", level + 1, segments);
            }
        }
    }

    @Override
    public boolean isValid() {
        return !("/" + pattern + "/").contains("/../");
    }

    @Override
    public boolean isMatch() {
        return !candidates.isEmpty();
    }

    @Override
    public String value() {
        return next < candidates.size() ? candidates.get(next++) : null;
    }

    @Override
    public boolean matches(String value) {
        return regex.matcher(value).matches();
    }
}
