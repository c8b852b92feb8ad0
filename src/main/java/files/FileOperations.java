/*
 * Does a patch's file work inside one decode folder: it checks that paths exist, makes folders,
 * writes streams to files and removes entries. Removal either deletes from disk or, for an entry
 * that exists only in the APK, records its path in removedEntries, which getRemovedEntries then
 * hands out.
 */
package files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** File work of a patch on the real files of a decode folder. */
public class FileOperations {
    private final String root;
    /**
     * The live list is returned, not a copy.
     */
    private final List<String> removedEntries = new ArrayList<>();

    public FileOperations(String root) {
        this.root = root;
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /** Creates parent/name; an existing folder is an error only when failIfExists. */
    public void createDirectory(String parent, String name, boolean failIfExists) throws IOException {
        File dir = new File(parent, name);
        // An existing folder is accepted unless failIfExists is set; mkdir makes no missing
        // parents, so a missing parent makes this throw.
        if (dir.isDirectory()) {
            if (failIfExists) {
                throw new IOException(dir + " exists");
            }
        } else if (!dir.mkdir()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    /** Writes the stream to path; returns the path written. */
    public String writeFile(String path, InputStream in) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            StreamUtils.copy(in, out);
        } finally {
            // The output stream is closed even when the copy throws.
            out.close();
        }
        return path;
    }

    /**
     * Deletes dir/name from disk, or, when notOnDisk (an entry only in the APK), records its path
     * relative to the root among the removed entries.
     */
    public void remove(String dir, String name, boolean notOnDisk) {
        String path = dir + "/" + name;
        if (notOnDisk) {
            // For example, with root "/d", the path "/d/res/x.png" is stored as "res/x.png", while
            // a path outside the root is stored as it is given.
            removedEntries.add(path.startsWith(root + "/") ? path.substring(root.length() + 1) : path);
            return;
        }
        try {
            FileOps.deleteRecursively(new File(path));
        } catch (IOException e) {
            // A failed delete reaches the caller as an UncheckedIOException, so this method needs
            // no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Paths (relative to the root) of removed entries that were not on disk. */
    public List<String> getRemovedEntries() {
        return removedEntries;
    }
}
