/*
 * Escapes invalid characters in XML resource attributes that an error log points to. The
 * constructor parses the inherited error output into one FileEdits per file. Each FileEdits holds
 * AttributeEdit records, which buildLineEdits groups into LineEdit entries by zero-based line. run
 * rewrites each listed file, passing flagged lines through fixTagAttributes and fixAttribute.
 * Those methods escape the quoted value with ResourceUtils.escapeValue and record each
 * original/escaped pair in replacements, keyed by file path. modifiedCount counts files written
 * and drives hasChanges and describe.
 */
package app.resource.repair;

import android.content.Context;

import com.ixtetix.apk.R;

import fileio.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttributeCharFixer extends FixStep {

    /**
     * One entry per distinct file named in the error output, in order of first appearance; filled
     * only by parseErrors.
     */
    public final List<FileEdits> resources = new ArrayList<>();
    /**
     * Maps a source file path to original attribute text and its escaped form; a repeated original
     * in the same file keeps the last escaped value written.
     */
    public final Map<String, Map<String, String>> replacements = new HashMap<>();
    /**
     * Incremented once per file that applyEdits writes back, whether or not any of its lines
     * changed.
     */
    public int modifiedCount = 0;

    /**
     * Parsing happens here, so resources is complete before hasWork or run is called; an
     * IOException during parsing is printed and leaves whatever was collected up to that point.
     */
    public AttributeCharFixer(String decodeRoot, String errorOutput, Map<String, String> unused) {
        super(decodeRoot, errorOutput);
        try {
            parseErrors();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches a name exactly or after a namespace prefix, so with names [text] both "text" and
     * "android:text" match, while "mytext" does not.
     */
    public static boolean matchesAnyName(String value, List<String> names) {
        for (String name : names) {
            if (value.equals(name)) {
                return true;
            }
            if (value.endsWith(":" + name)) {
                return true;
            }
        }
        return false;
    }

    public final void parseErrors() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(errorOutput));
            Pattern pattern = Pattern.compile("^(.+):([0-9]+): Tag (.+) attribute (.+) has invalid character '");
            String line = reader.readLine();
            while (line != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    String fileHint = line.substring(matcher.start(1), matcher.end(1));
                    String lineNumberText = line.substring(matcher.start(2), matcher.end(2));
                    String attributeName = line.substring(matcher.start(4), matcher.end(4));
                    String tagName = line.substring(matcher.start(3), matcher.end(3));
                    int lineNumber;
                    // The digits always match, but a number too large for int makes parseInt
                    // throw, and that line is skipped; the next line is read here because continue
                    // bypasses the readLine at the loop end.
                    try {
                        lineNumber = Integer.parseInt(lineNumberText);
                    } catch (Exception ex) {
                        // Ignore malformed line numbers.
                        line = reader.readLine();
                        continue;
                    }
                    // Several errors in one file accumulate on the same FileEdits, which converts
                    // the one-based line to a zero-based index.
                    FileEdits edits = findResource(fileHint);
                    if (edits == null) {
                        edits = new FileEdits(decodeRoot, fileHint, lineNumber, tagName, attributeName);
                        resources.add(edits);
                    } else {
                        edits.addEdit(lineNumber, tagName, attributeName);
                    }
                }
                line = reader.readLine();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // Grouping runs only after every error line is read, so all attributes for one line land
        // in a single LineEdit; calling buildLineEdits again would add each attribute a second
        // time.
        for (FileEdits res : resources) {
            res.buildLineEdits();
        }
    }

    /**
     * FileEdits stores relative hints with decodeRoot prepended, so a hint matches either as
     * given, for absolute paths, or with that prefix.
     */
    public final FileEdits findResource(String fileHint) {
        for (FileEdits edits : resources) {
            if (fileHint.equals(edits.path) || (decodeRoot + fileHint).equals(edits.path)) {
                return edits;
            }
        }
        return null;
    }

    public final void addReplacement(String origin, String key, String value) {
        Map<String, String> map = replacements.computeIfAbsent(origin, unused -> new HashMap<>());
        map.put(key, value);
    }

    public final void applyEdits() {
        for (FileEdits res : resources) {
            BufferedWriter writer = null;
            try {
                TextFile file = new TextFile(res.path);
                List<String> lines = file.readLines();
                // i is zero-based, matching the adjusted line stored in each LineEdit.
                for (int i = 0; i < lines.size(); ++i) {
                    LineEdit edit = res.findLineEdit(i);
                    if (edit != null) {
                        String current = lines.get(i);
                        lines.set(i, fixTagAttributes(res.path, current, edit.changes));
                    }
                }
                // The whole file is rewritten with '\n' after each line; an IOException on one
                // file is printed and the loop moves on to the next resource, and the writer is
                // closed either way.
                writer = new BufferedWriter(new FileWriter(res.path));
                for (String line : lines) {
                    writer.write(line);
                    writer.write("\n");
                }
                modifiedCount++;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ResourceUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * Takes the text after '=' of one attribute token and escapes the text between an optional
     * leading quote and the last quote, keeping that quote and anything after it. For value
     * "a&b"/> the end is 4, the start 1, the content a&b and the suffix "/>. With no quote, or
     * when the last quote is the leading one, the value comes back unchanged and replacementOut
     * stays unset.
     */
    public final String fixAttribute(String value, String[] replacementOut) {
        int start = 0;
        int end = value.lastIndexOf("\"");
        if (end == -1) {
            return value;
        }
        String prefix = "";
        if (value.startsWith("\"")) {
            start = 1;
            prefix = "\"";
        }
        String suffix = value.substring(end);
        if (end <= start) {
            return value;
        }
        String content = value.substring(start, end);
        String escaped = ResourceUtils.escapeValue(content);
        // Slot 0 receives the raw text and slot 1 the escaped text, which fixTagAttributes reads
        // back.
        replacementOut[0] = content;
        replacementOut[1] = escaped;
        return prefix + escaped + suffix;
    }

    @Override
    public boolean hasWork() {
        return resources.size() > 0;
    }

    @Override
    public Map<String, Map<String, String>> getReplacements() {
        return replacements;
    }

    @Override
    public boolean hasChanges() {
        return modifiedCount > 0;
    }

    @Override
    public void run() {
        applyEdits();
    }

    @Override
    public String describe(Context context) {
        return String.format(context.getString(R.string.str_num_modified_file), modifiedCount);
    }

    /**
     * Splits the line on single spaces and rewrites only tokens of the exact form name=value whose
     * name matches a listed attribute; a token with a second '=' splits into three pieces and is
     * kept as is. Leading and inner runs of spaces survive as empty tokens, while trailing spaces
     * are dropped by split.
     */
    public final String fixTagAttributes(String sourceFile, String line, List<String> attributes) {
        String[] parts = line.split(" ");
        for (int i = 0; i < parts.length; ++i) {
            String part = parts[i];
            String[] pair = part.split("=");
            if (pair.length == 2 && matchesAnyName(pair[0], attributes)) {
                String[] replaced = new String[2];
                String fixed = fixAttribute(pair[1], replaced);
                parts[i] = pair[0] + "=" + fixed;
                // Set only when fixAttribute found quoted content to escape.
                if (replaced[1] != null) {
                    addReplacement(sourceFile, replaced[0], replaced[1]);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
            builder.append(" ");
        }
        // Removes the separator appended after the last token.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Edits for one file: the raw AttributeEdit records from the log, and the per-line LineEdit
     * grouping that buildLineEdits derives from them.
     */
    public static class FileEdits {
        public List<AttributeEdit> edits = new ArrayList<>();
        public List<LineEdit> lineEdits = new ArrayList<>();
        public String path;

        public FileEdits(String root, String fileHint, int lineNumber, String tagName, String attributeName) {
            if (!fileHint.startsWith("/")) {
                path = root + fileHint;
            } else {
                path = fileHint;
            }
            int adjustedLine = lineNumber > 0 ? lineNumber - 1 : 0;
            AttributeEdit edit = new AttributeEdit(adjustedLine, tagName, attributeName);
            edits.add(edit);
        }

        public void addEdit(int lineNumber, String tagName, String attributeName) {
            int adjustedLine = lineNumber > 0 ? lineNumber - 1 : 0;
            AttributeEdit edit = new AttributeEdit(adjustedLine, tagName, attributeName);
            edits.add(edit);
        }

        /**
         * Linear search by zero-based line; returns null when the line has no edits.
         */
        public final LineEdit findLineEdit(int lineNumber) {
            for (LineEdit current : lineEdits) {
                if (current.line == lineNumber) {
                    return current;
                }
            }
            return null;
        }

        public void buildLineEdits() {
            for (AttributeEdit edit : edits) {
                LineEdit lineEdit = findLineEdit(edit.line);
                if (lineEdit == null) {
                    lineEdit = new LineEdit(edit.line);
                    lineEdits.add(lineEdit);
                }
                lineEdit.addChange(edit.attributeName);
            }
        }
    }

    public static class AttributeEdit {
        public int line;
        public String tagName;
        public String attributeName;

        public AttributeEdit(int line, String tagName, String attributeName) {
            this.line = line;
            this.tagName = tagName;
            this.attributeName = attributeName;
        }
    }

    /**
     * Collects all flagged attribute names for one zero-based line. Duplicates from repeated log
     * entries are kept and do no harm, because matching only asks whether any name fits.
     */
    public static class LineEdit {
        public int line;
        public List<String> changes;

        public LineEdit(int lineNumber) {
            line = lineNumber;
            changes = new ArrayList<>();
        }

        public final void addChange(String attributeName) {
            changes.add(attributeName);
        }
    }
}
