/*
 * Copies one entry of an APK's zip to a file on disk and returns the path of that file.
 */
package files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EntryExtractor {
    /** Writes the APK entry to outDir under its file name and returns the written file's path. */
    public static String extract(String apkPath, String entryPath, String outDir) throws IOException {
        try (ZipFile zip = new ZipFile(apkPath)) {
            ZipEntry entry = zip.getEntry(entryPath);
            if (entry == null) {
                // A missing entry is reported as a FileNotFoundException whose message is the
                // entry path.
                throw new FileNotFoundException(entryPath);
            }
            // Only the part after the last "/" is kept, so "res/raw/a.txt" is written as
            // outDir/a.txt, and entries with the same file name overwrite one another.
            File out = new File(outDir, entryPath.substring(entryPath.lastIndexOf('/') + 1));
            out.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                StreamUtils.copy(in, os);
            }
            return out.getPath();
        }
    }
}
