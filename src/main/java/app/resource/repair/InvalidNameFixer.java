/*
 * Works in three steps from run. renameFiles sanitizes each candidate and renames the matching
 * files, rewritePublicXml swaps quoted old base names for the new ones, and prepareRenames passes
 * the renames to the inherited applyRenames. Candidates come from parseErrors in the constructor,
 * one per pair of file name and type directory. renamedFileCount and modifiedCount feed hasChanges
 * and describe.
 */
package app.resource.repair;

import android.content.Context;

import com.ixtetix.apk.R;

import fileio.TextFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Repairs resource files whose names fail the "Invalid file name" check. It parses those errors
 * from the inherited error output, renames the matching files in every qualifier directory of the type,
 * then updates public.xml and queues the renames.
 */
public class InvalidNameFixer extends FixStep {

    /**
     * One candidate per distinct pair of file name and type directory with qualifiers removed;
     * list order sets the _r suffix index.
     */
    public final List<FileCandidate> entries = new ArrayList<>();
    public int renamedFileCount = 0;
    /**
     * Counts public.xml once when it is rewritten, plus the size of the inherited modifiedFiles
     * after applyRenames.
     */
    public int modifiedCount = 0;

    public InvalidNameFixer(String decodeRoot, String errorOutput) {
        super(decodeRoot, errorOutput);
        try {
            parseErrors();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each rename maps the type directory and old base name to uniqueName, so sanitize must
     * already have run.
     */
    public final void prepareRenames() {
        List<RenameEntry> renames = new ArrayList<>();
        for (FileCandidate item : entries) {
            renames.add(new RenameEntry(item.dirName, item.baseName, item.uniqueName));
        }
        applyRenames(renames);
        modifiedCount += modifiedFiles.size();
    }

    public final void rewritePublicXml() {
        String publicXmlPath = decodeRoot + "res/values/public.xml";
        try {
            String content = new TextFile(publicXmlPath).read();
            for (int i = 0; i < entries.size(); ++i) {
                FileCandidate item = entries.get(i);
                // Replaces every quoted occurrence of the old base name anywhere in the file,
                // whatever element or attribute holds it.
                content = content.replace("\"" + item.baseName + "\"", "\"" + item.uniqueName + "\"");
            }
            FileOutputStream output = new FileOutputStream(publicXmlPath);
            output.write(content.getBytes());
            output.close();
            modifiedCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void renameFiles() {
        File[] resEntries = new File(decodeRoot + "res").listFiles();
        for (int i = 0; i < entries.size(); ++i) {
            FileCandidate item = entries.get(i);
            // Sanitizing comes before the listing check so every candidate gets uniqueName and
            // newFileName even when res cannot be listed, since the later steps need them.
            item.sanitize(i);
            if (resEntries == null) {
                continue;
            }
            for (File entry : resEntries) {
                if (entry.isFile()) {
                    continue;
                }
                // The prefix match covers the bare type directory and its qualified variants;
                // drawable matches both drawable and drawable-hdpi.
                if (!entry.getName().startsWith(item.dirName)) {
                    continue;
                }
                File[] children = entry.listFiles();
                if (children == null) {
                    continue;
                }
                for (File file : children) {
                    if (!file.isDirectory() && file.getName().equals(item.fileName)) {
                        // renamedFileCount rises once for each matching file in each qualifier
                        // directory.
                        file.renameTo(new File(entry, item.newFileName));
                        renamedFileCount++;
                    }
                }
            }
        }
        // public.xml and the queued renames are handled after the file renames and use the names
        // chosen by sanitize.
        rewritePublicXml();
        prepareRenames();
    }

    /**
     * Splits on '/' and expects at least a directory segment and a file segment.
     * res/drawable-hdpi/a.png and res/drawable/a.png both reduce to (a.png, drawable), so the
     * second is treated as already listed.
     */
    public final boolean isListed(String targetPath) {
        String[] parts = targetPath.split("/");
        int length = parts.length;
        String fileName = parts[length - 1];
        String dirName = parts[length - 2];
        int dash = dirName.indexOf('-');
        if (dash != -1) {
            dirName = dirName.substring(0, dash);
        }
        for (int i = 0; i < entries.size(); i++) {
            FileCandidate candidate = entries.get(i);
            if (!fileName.equals(candidate.fileName)) {
                continue;
            }
            if (dirName.equals(candidate.dirName)) {
                return true;
            }
        }
        return false;
    }

    public final void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class FileCandidate {
        public String path, fileName, dirName, baseName, uniqueName, newFileName;
        public String parentDir;

        /**
         * For res/drawable-hdpi/My-Icon.png this gives fileName My-Icon.png, parentDir
         * drawable-hdpi, dirName drawable and baseName My-Icon. A .9.png name loses all six
         * characters of that suffix, so Btn.9.png gives Btn.
         */
        public FileCandidate(String path) {
            this.path = path;
            String[] parts = path.split("/");
            int length = parts.length;
            this.fileName = parts[length - 1];
            parentDir = parts[length - 2];
            int dash = parentDir.indexOf('-');
            dirName = dash != -1 ? parentDir.substring(0, dash) : parentDir;
            int dot = fileName.endsWith(".9.png") ? fileName.length() - 6 : fileName.lastIndexOf('.');
            baseName = dot != -1 ? fileName.substring(0, dot) : fileName;
        }

        /**
         * Builds uniqueName from the name before its extension plus _r and the index; My-Icon.png
         * at index 0 gives myicon_r0 and myicon_r0.png. When the result is as long as baseName, a
         * trailing '_' is added, so a---b gives ab_r0 and then ab_r0_.
         */
        public final void sanitize(int index) {
            StringBuilder safeChars = new StringBuilder();
            String extension;
            int dot = fileName.lastIndexOf('.');
            if (dot != -1) {
                extension = fileName.endsWith(".9.png") ? ".9.png" : fileName.substring(dot);
            } else {
                extension = "";
            }
            // Keep lowercase letters, digits, '_' and '.', lowering uppercase letters and dropping the rest.
            for (int i = 0; i < fileName.length() - extension.length(); i++) {
                char current = fileName.charAt(i);
                if (Character.isLowerCase(current)) {
                    safeChars.append(current);
                } else if (Character.isUpperCase(current)) {
                    // Adds the distance between 'a' and 'A' to lower the letter; for A to Z this
                    // gives a to z.
                    int asciiDiff = 'a' - 'A';
                    char lower = (char) (current + asciiDiff);
                    safeChars.append(lower);
                } else if (Character.isDigit(current)) {
                    safeChars.append(current);
                } else if (current == '_' || current == '.') {
                    safeChars.append(current);
                }
            }
            safeChars.append("_r" + index);
            uniqueName = safeChars.toString();
            if (uniqueName.length() == baseName.length()) {
                uniqueName += "_";
            }
            newFileName = uniqueName + extension;
        }
    }

    public final void parseErrors() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(this.errorOutput));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int markerIndex = line.indexOf(": Invalid file name: must contain only ");
                // A marker at index 0 leaves no path before it, so only positive indexes are
                // taken.
                if (markerIndex <= 0) {
                    continue;
                }
                String itemPath = line.substring(0, markerIndex);
                // Skips paths whose file name and type were already collected from another
                // qualifier directory.
                if (isListed(itemPath)) {
                    continue;
                }
                entries.add(new FileCandidate(itemPath));
            }
        } finally {
            closeQuietly(reader);
        }
    }

    @Override
    public boolean hasWork() {
        return entries.size() > 0;
    }

    @Override
    public Map<String, Map<String, String>> getReplacements() {
        // No replacement map comes from this step.
        return null;
    }

    @Override
    public boolean hasChanges() {
        return renamedFileCount > 0 || modifiedCount > 0;
    }

    @Override
    public void run() {
        renameFiles();
    }

    @Override
    public String describe(Context context) {
        StringBuilder result = new StringBuilder();
        if (renamedFileCount > 0) {
            String message = String.format(context.getString(R.string.str_num_renamed_file), renamedFileCount);
            result.append(message);
            result.append("\n");
        }
        if (modifiedCount > 0) {
            String message = String.format(context.getString(R.string.str_num_modified_file), modifiedCount);
            result.append(message);
            result.append("\n");
        }
        // hasChanges is true exactly when one of the two messages was appended, which is when
        // there is a trailing newline to remove.
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }
}
