/*
 * Resolves resource names that clash when case is ignored. The constructor records each
 * case-insensitive conflict reported in the error output, which makes hasWork true. run then scans
 * res/values/public.xml and, for each type, keeps the first entry under its lowercase name while
 * giving later clashing entries a random suffix. It writes the file back and passes the queued
 * renames to the inherited renameGroup for each type, then to applyRenames all together.
 */
package app.resource.repair;

import android.content.Context;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.resource.ResourceItem;

import util.IdGenerator;
import fileio.TextFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaseConflictFixer extends FixStep {

    /**
     * Maps each reported file to the file it clashes with; filled from the error output and read
     * in this class only by hasWork.
     */
    public final Map<String, String> caseConflicts = new HashMap<>();
    /**
     * Per resource type, the lowercased names already met while scanning public.xml.
     */
    public final Map<String, Set<String>> seenNames = new HashMap<>();
    /**
     * Renames queued by type during rewritePublicXml and consumed by run.
     */
    public final Map<String, List<RenameEntry>> pendingRenames = new HashMap<>();

    public CaseConflictFixer(String decodeRoot, String errorOutput) {
        super(decodeRoot, errorOutput);
        try {
            parseConflicts();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void rewritePublicXml() {
        String publicPath = decodeRoot + "res/values/public.xml";
        try {
            TextFile file = new TextFile(publicPath);
            List<String> lines = file.readLines();
            for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                // parseFrom yields null for lines that are not resource entries, and those lines
                // are left untouched.
                ResourceItem current = ResourceItem.parseFrom(lines.get(lineIndex));
                if (current == null) {
                    continue;
                }
                final String resourceName = current.name;
                String resourceType = current.type;
                String lowerName = resourceName.toLowerCase();
                // The first entry with a given lowercased name per type keeps its name and each
                // later one is renamed; with drawable entries Icon then icon, icon becomes icon_
                // plus six generated characters.
                if (!markSeen(resourceType, lowerName)) {
                    String randomId = IdGenerator.generate(6);
                    final String newName = resourceName + "_" + randomId;
                    addRename(resourceType, resourceName, newName);
                    current.name = newName;
                    lines.set(lineIndex, current.toString());
                }
            }
            // All lines are written back with '\n' separators; an IOException is printed and
            // leaves the path out of modifiedFiles.
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(publicPath));
            StringBuilder builder = new StringBuilder();
            for (String line : lines) {
                builder.append(line);
                builder.append("\n");
            }
            output.write(builder.toString().getBytes());
            output.close();
            modifiedFiles.add(publicPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        rewritePublicXml();
        // Per-type renames run before one combined applyRenames over every queued entry, so
        // rewritePublicXml must fill pendingRenames first.
        for (Map.Entry<String, List<RenameEntry>> entry : pendingRenames.entrySet()) {
            renameGroup(entry.getKey(), entry.getValue());
        }
        if (!pendingRenames.isEmpty()) {
            List<RenameEntry> allRenames = new ArrayList<>();
            for (List<RenameEntry> group : pendingRenames.values()) {
                allRenames.addAll(group);
            }
            applyRenames(allRenames);
        }
    }

    public final void addRename(String type, final String oldName, final String newName) {
        List<RenameEntry> renames = pendingRenames.computeIfAbsent(type, unused -> new ArrayList<>());
        renames.add(new RenameEntry(type, oldName, newName));
    }

    public final void parseConflicts() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(errorOutput));
            String line = reader.readLine();
            // Group 1 is the reported file and group 2 the file it clashes with; a later line for
            // the same file replaces the earlier pair.
            Pattern pattern = Pattern.compile("^(.+): error: File is case-insensitive equivalent to: (.+)");
            while (line != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    final String original = matcher.group(1);
                    final String conflict = matcher.group(2);
                    caseConflicts.put(original, conflict);
                }
                line = reader.readLine();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    public String describe(Context context) {
        StringBuilder result = new StringBuilder();
        if (renamedCount > 0) {
            String message = String.format(context.getString(R.string.str_num_renamed_file), renamedCount);
            result.append(message);
            result.append("\n");
        }
        if (modifiedFiles.size() > 0) {
            String message = String.format(context.getString(R.string.str_num_modified_file), modifiedFiles.size());
            result.append(message);
            result.append("\n");
        }
        // hasChanges is true exactly when one of the two messages was appended, and only then is
        // there a trailing newline here to remove.
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    /**
     * Records nameLower under its type and returns true on the first sighting, false for any
     * repeat.
     */
    public final boolean markSeen(String type, String nameLower) {
        Set<String> names = seenNames.computeIfAbsent(type, unused -> new HashSet<>());
        if (!names.contains(nameLower)) {
            names.add(nameLower);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasWork() {
        return caseConflicts.isEmpty() == false;
    }

    @Override
    public Map<String, Map<String, String>> getReplacements() {
        // This step supplies no replacement map.
        return null;
    }

    @Override
    public boolean hasChanges() {
        return renamedCount > 0 || modifiedFiles.isEmpty() == false;
    }
}
