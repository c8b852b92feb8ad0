/*
 * Gives the paths of the folders the app works in: the external storage root, named folders in the
 * app's private files folder, and the cache folder.
 */
package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folders the app works in.
 */
public final class CacheDirs {
    private CacheDirs() {
    }

    /** The storage root the file picker starts from. */
    public static String getRootDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Creates the named folder in the app's storage; returns its path ending in "/". */
    public static String makeDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs also makes any missing parents and leaves an existing folder as it is.
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /** The cache folder, ending in "/". */
    public static String get(Context context) {
        return context.getCacheDir().getPath() + "/";
    }
}
