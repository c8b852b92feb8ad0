/*
 * Base class for one repair step over a decode folder. A subclass reports through hasWork whether
 * the error output concerns it. Two helpers share a list of RenameEntry: renameGroup renames
 * resource files, and applyRenames rewrites XML references to the renamed names. The results are
 * kept in renamedCount and modifiedFiles, and ResourceRepair reads them through the abstract
 * methods.
 */
package app.resource.repair;

import android.content.Context;

import fileio.TextFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One repair of a decoded APK that failed its resource build. decodeRoot is the decode folder ending in
 * "/", errorOutput the build's error output.
 */
public abstract class FixStep {
    // "@drawable/name", "@+id/name" or "?attr/name"; a package-qualified reference never matches.
    private static final Pattern REFERENCE = Pattern.compile("([@?]\\+?)(\\w+)/([^\\s\"'<>]+)");

    public final String decodeRoot;
    public final String errorOutput;
    /**
     * A linked set, so each path appears once, in the order it was first changed.
     */
    public final Set<String> modifiedFiles = new LinkedHashSet<>();
    public int renamedCount = 0;

    public FixStep(String decodeRoot, String errorOutput) {
        // Adds the missing slash so that decodeRoot + "res" always names the res folder.
        this.decodeRoot = decodeRoot.endsWith("/") ? decodeRoot : decodeRoot + "/";
        this.errorOutput = errorOutput;
    }

    /**
     * Renames the files of this type (res/type and every res/type-qualifier folder) that still
     * carry an old name, keeping their extension.
     */
    public void renameGroup(String type, List<RenameEntry> renames) {
        File[] dirs = new File(decodeRoot + "res").listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            String dirName = dir.getName();
            File[] files = dir.listFiles();
            // Matches "drawable" and "drawable-hdpi" but not "drawables"; null means the entry is
            // not a readable folder.
            if (files == null || !(dirName.equals(type) || dirName.startsWith(type + "-"))) {
                continue;
            }
            for (File file : files) {
                String fileName = file.getName();
                // ".9.png" is taken as a whole, so "ic_a.9.png" has base "ic_a" and, renamed to
                // "ic_b", becomes "ic_b.9.png". A name without a dot has the extension "".
                String extension = fileName.endsWith(".9.png") ? ".9.png"
                        : fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                String baseName = fileName.substring(0, fileName.length() - extension.length());
                for (RenameEntry rename : renames) {
                    // Stops at the first rename that succeeds; a failed renameTo leaves later
                    // entries with the same old name free to try.
                    if (file.isFile() && rename.oldName.equals(baseName)
                            && file.renameTo(new File(dir, rename.newName + extension))) {
                        // Counts files, so one entry renamed in several qualifier folders adds
                        // several.
                        renamedCount++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rewrites every reference to an old name in the XML files under res/ and in
     * AndroidManifest.xml, adding each changed file to modifiedFiles.
     */
    public void applyRenames(List<RenameEntry> renames) {
        Map<String, String> newNames = new HashMap<>();
        for (RenameEntry rename : renames) {
            // Keyed by "type/old", for example "drawable/ic_a" to "drawable/ic_b"; a later entry
            // with the same type and old name overrides an earlier one.
            newNames.put(rename.type + "/" + rename.oldName, rename.type + "/" + rename.newName);
        }
        List<File> files = new ArrayList<>();
        // The manifest is listed even if it does not exist; the isFile check below then skips it.
        files.add(new File(decodeRoot + "AndroidManifest.xml"));
        collectXml(new File(decodeRoot + "res"), files);
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                TextFile textFile = new TextFile(file.getPath());
                Matcher matcher = REFERENCE.matcher(textFile.read());
                StringBuffer result = new StringBuffer();
                boolean changed = false;
                while (matcher.find()) {
                    String newName = newNames.get(matcher.group(2) + "/" + matcher.group(3));
                    if (newName != null) {
                        // Keeps the group 1 prefix, so "@+id/old" becomes "@+id/new".
                        // quoteReplacement stops a '$' or '\' in the new name from being read as
                        // group syntax.
                        matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + newName));
                        changed = true;
                    }
                }
                // A file with no matching reference is neither rewritten nor recorded.
                if (changed) {
                    matcher.appendTail(result);
                    textFile.write(result.toString());
                    modifiedFiles.add(file.getPath());
                }
            } catch (IOException e) {
                // A file that fails to be read or written is skipped, and the remaining files are
                // still processed.
                e.printStackTrace();
            }
        }
    }

    private static void collectXml(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectXml(child, out);
            } else if (child.getName().endsWith(".xml")) {
                out.add(child);
            }
        }
    }

    /**
     * ResourceRepair calls this first and skips the whole step when it returns false.
     */
    public abstract boolean hasWork();

    /**
     * Per file: original text to its replacement, or null when the step records none.
     */
    public abstract Map<String, Map<String, String>> getReplacements();

    /**
     * After run, ResourceRepair uses this to decide whether to add describe's text to its
     * messages.
     */
    public abstract boolean hasChanges();

    public abstract void run();

    public abstract String describe(Context context);
}
