package tasks;

import android.app.Activity;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

import app.environment.PatchEnvironment;
import app.patch.LineReader;
import app.patch.PatchTask;

/**
 * Task that refers to another patch by name. It is never enabled, and its output path is simply
 * that name.
 */
public class GotoPatch extends PatchTask {

    public String gotoTarget;

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String resolveOutputPath(Activity activity, PatchEnvironment environment, ZipFile apkFile, IPatchContext context) {
        return gotoTarget;
    }

    @Override
    public boolean canApply(IPatchContext context) {
        // Passes only when a target was read and it appears in the context's patch names. A null
        // name list fails too.
        if (gotoTarget == null) {
            context.error(R.string.patch_error_no_goto_target);
            return false;
        }
        List<String> patchNames = context.getPatchNames();
        if (patchNames == null || !patchNames.contains(gotoTarget)) {
            context.error(R.string.patch_error_goto_target_notfound, gotoTarget);
            return false;
        }
        return true;
    }

    @Override
    public void apply(LineReader reader, IPatchContext context) throws IOException {
        order = reader.getOrder();
        String line = reader.readLine();

        while (line != null) {
            line = line.trim();

            if ("[/GOTO]".equals(line)) {
                break;
            }

            else if (parseName(line, reader)) {
                // parseName() already consumed this line, so read the next one here and skip the shared
                // read at the loop end.
                line = reader.readLine();
                continue;
            }

            else if ("GOTO:".equals(line)) {
                // The target is the trimmed line right after "GOTO:". A later GOTO: replaces an
                // earlier one. At the end of the file there is none.
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                gotoTarget = line.trim();
            }

            else {
                // Unparsable lines are reported, but parsing continues.
                context.error(R.string.patch_error_cannot_parse, reader.getOrder(), line);
            }

            line = reader.readLine();
        }
    }
}
