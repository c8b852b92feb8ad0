/*
 * Deletes files and whole folder trees, depth first.
 */
package files;

import java.io.File;
import java.io.IOException;

public final class FileOps {
    private FileOps() {
    }

    /** Deletes a file, or a folder with all it holds. A missing file is no error. */
    public static void deleteRecursively(File file) throws IOException {
        // listFiles is null for a plain file or a missing path, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // delete() also returns false for a path that is already gone, and the exists() check
        // keeps that case from being an error.
        if (!file.delete() && file.exists()) {
            throw new IOException("Cannot delete " + file.getPath());
        }
    }
}
