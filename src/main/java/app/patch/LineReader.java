/*
 * Wraps any Reader and counts each successful readLine call, so that errors can name the line of
 * the script.
 */
package app.patch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/** Reads a patch script line by line, counting the lines read. */
public class LineReader extends BufferedReader {
    private int order;

    public LineReader(Reader in) {
        super(in);
    }

    @Override
    public String readLine() throws IOException {
        String line = super.readLine();
        if (line != null) {
            // Only non-null reads are counted, so the count is 0 before any read and stays at the
            // last line after the end.
            order++;
        }
        return line;
    }

    /** The number of the line last read (1 for the first line). */
    public int getOrder() {
        return order;
    }
}
