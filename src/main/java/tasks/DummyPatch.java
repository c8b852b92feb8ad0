/*
 * Reads a [DUMMY] block and acts on nothing in it. apply() records the block's order, lets
 * parseName() take name lines, and reports every other line as unparsable until "[/DUMMY]" or end
 * of input. isEnabled() is false, canApply() is always true and resolveOutputPath() yields null.
 */
package tasks;

import android.app.Activity;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.IOException;
import java.util.zip.ZipFile;

import app.environment.PatchEnvironment;
import app.patch.LineReader;
import app.patch.PatchTask;

/**
 * 何も処理しないダミータスク
 */
//[DUMMY]
//[/DUMMY]
public class DummyPatch extends PatchTask {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String resolveOutputPath(Activity activity, PatchEnvironment environment, ZipFile apkFile, IPatchContext context) {
        return null;
    }

    @Override
    public boolean canApply(IPatchContext context) {
        return true;
    }

    @Override
    public void apply(LineReader reader, IPatchContext context) throws IOException {
        order = reader.getOrder();
        String line = reader.readLine();

        while (line != null) {
            line = line.trim();

            if ("[/DUMMY]".equals(line)) {
                break;
            }

            else if (parseName(line, reader)) {
                // parseName() has already consumed this line, so the next one is read here and the
                // shared read at the loop end is skipped.
                line = reader.readLine();
                continue;
            }

            else {
                context.error(R.string.patch_error_cannot_parse, reader.getOrder(), line);
            }

            line = reader.readLine();
        }
    }
}
