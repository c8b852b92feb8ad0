/*
 * Splits one manifest line into its trimmed text and its indent depth. It also carries the section
 * range and the collapsed and hidden flags, which other code sets.
 */
package app.applist;

/**
 * One line of a manifest file. startLine/endLine span the section the line belongs to; they equal
 * lineNumber until ManifestAdapter.computeSectionRanges matches the tags.
 */
public class ManifestLine {
    public String text;
    /**
     * Counts from zero; LineActionDialog shows this number plus one.
     */
    public final int lineNumber;
    public int depth;
    public int startLine;
    public int endLine;
    public boolean collapsed;
    public boolean hidden;

    public ManifestLine(int lineNumber, String line, String indentUnit) {
        this.lineNumber = lineNumber;
        this.startLine = lineNumber;
        this.endLine = lineNumber;
        int pos = 0;
        // Counts whole leading copies of indentUnit: with "    " as the unit, "        <activity>"
        // gives depth 2. The isEmpty check prevents an endless loop and leaves the depth at 0.
        while (!indentUnit.isEmpty() && line.startsWith(indentUnit, pos)) {
            depth++;
            pos += indentUnit.length();
        }
        this.text = line.trim();
    }

    /** "activity" for both "<activity ...>" and "</activity>"; "" when the line is no tag. */
    public String getTagName() {
        if (!text.startsWith("<")) {
            return "";
        }
        // For example, "<uses-sdk/>" gives "uses-sdk" and "</application>" gives "application";
        // the name ends at a space, tab, '/' or '>'.
        int start = text.startsWith("</") ? 2 : 1;
        int end = start;
        while (end < text.length() && " \t/>".indexOf(text.charAt(end)) < 0) {
            end++;
        }
        return text.substring(start, end);
    }
}
