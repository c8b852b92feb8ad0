/*
 * For example, folder "b" sorts before file "A", and file "a" sorts before file "B".
 */
package files;

import java.util.Comparator;

/** Folders first, then by name, ignoring case. */
public class FileEntryComparator implements Comparator<FileEntry> {
    @Override
    public int compare(FileEntry a, FileEntry b) {
        if (a.isDirectory != b.isDirectory) {
            return a.isDirectory ? -1 : 1;
        }
        return a.name.compareToIgnoreCase(b.name);
    }
}
