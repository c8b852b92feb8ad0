/*
 * Gives the path of the "ApkEditor" folder at the top of the external storage root; the folder is
 * not created.
 */
package utils;

import storage.CacheDirs;

public final class AppPaths {
    private AppPaths() {
    }

    /** The app's work folder on the storage, outside every project. */
    public static String workDir() {
        return CacheDirs.getRootDirectory() + "/ApkEditor";
    }
}
