/*
 * An immutable value for one row of a project's file list; all three fields are fixed at
 * construction.
 */
package utils;

/** One row of a project's file list: a name in the folder shown, on disk or only in the APK. */
public class FileEntry {
    public final String name;
    public final boolean directory;
    public final boolean inApk;

    public FileEntry(String name, boolean directory, boolean inApk) {
        this.name = name;
        this.directory = directory;
        this.inApk = inApk;
    }
}
