/*
 * The hook receives the activity, the environment, the zip and the entry, and may throw
 * IOException while extracting.
 */
package app.environment;

import android.app.Activity;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Gets the first chance at each entry of a patch zip; true when it took the entry. */
public interface EntryHandler {
    boolean extract(Activity activity, PatchEnvironment env, ZipFile zipFile, ZipEntry entry)
            throws IOException;
}
