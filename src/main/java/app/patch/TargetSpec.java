package app.patch;

import app.target.ExactTarget;
import app.target.KeywordTarget;
import app.target.WildcardTarget;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.util.ArrayList;
import java.util.List;

/** Parses a header token into a list of {@link Target}s in order of appearance. */
public class TargetSpec {
    public List<Target> targets = new ArrayList<Target>();

    public TargetSpec(IPatchContext ctx, String token, int lineNumber) {
        // 1. check for variable substitution
        String header = PatchTask.substituteVariables(ctx, token);
        if (header == null) {
            header = token;
        }

        // 2. check for multiple keyword targets inside brackets
        if (header.startsWith("[")
                && header.endsWith("]")) {
            List<String> multi = splitBrackets(header);
            for (String part : multi) {
                Target target = createTarget(ctx, part, lineNumber);
                if (target == null) {
                    // error message already shown; not enough to continue
                    targets = null;
                    return;
                }
                targets.add(target);
            }
        }
        // 3. otherwise use it directly as a single target
        else if (header.contains("*")) {
            targets.add(new WildcardTarget(ctx, header));
        } else {
            targets.add(new ExactTarget(ctx, header));
        }
    }

    /** Create the keyword {@link Target} for one bracketed part, or report an error and return null. */
    public final Target createTarget(IPatchContext ctx, String header, int lineNumber) {
        if ("APPLICATION".equals(header)) {
            return new KeywordTarget(ctx, KeywordTarget.TargetKind.APPLICATION);
        }
        if ("ACTIVITIES".equals(header)) {
            return new KeywordTarget(ctx, KeywordTarget.TargetKind.ACTIVITY);
        }
        if ("LAUNCHER_ACTIVITIES".equals(header)) {
            return new KeywordTarget(ctx, KeywordTarget.TargetKind.LAUNCHER_ACTIVITY);
        }
        ctx.error(R.string.patch_error_invalid_target, lineNumber);
        return null;
    }

    /** Split a bracketed header like "[A][B]" into ["A", "B"]. */
    public final List<String> splitBrackets(String header) {
        List<String> result = new ArrayList<String>();
        // For "[A][B]", the first pass takes [1,2) = "A", then start becomes 4 and end 5 for "B".
        // The next indexOf returns -1, so start drops to 0 and the loop ends. Text between "]" and
        // "[" is ignored, and "[]" yields no parts.
        int start = 1;
        int end = header.indexOf(']');
        while (start > 0 && end > start) {
            result.add(header.substring(start, end));
            start = header.indexOf('[', end) + 1;
            if (start > 0) {
                end = header.indexOf(']', start);
            }
        }
        return result;
    }

    public boolean hasTargets() {
        return targets != null;
    }

    /**
     * False when parsing failed, even though the list would then be empty.
     */
    public boolean allValid() {
        if (targets != null) {
            for (Target target : targets) {
                if (!target.isValid()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean anyMatch() {
        if (targets != null) {
            for (int i = 0; i < targets.size(); i++) {
                Target t = targets.get(i);
                if (t.isMatch()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Return the first value of the first target that every other target matches, or null. */
    public String commonValue() {
        if (targets == null) {
            return null;
        }
        // value() on the first target is called repeatedly, once per candidate. The loop stops at
        // the first candidate every other target matches, or when value() returns null.
        String value = targets.get(0).value();
        if (targets.size() > 1) {
            while (value != null) {
                boolean same = true;
                for (int i = 1; i < targets.size(); i++) {
                    Target t = targets.get(i);
                    if (!t.matches(value)) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    break;
                }
                value = targets.get(0).value();
            }
        }
        return value;
    }
}
