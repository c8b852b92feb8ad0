/*
 * Reads and writes a whole text file as UTF-8 through java.nio Files, either as one string or as a
 * list of lines.
 */
package fileio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A UTF-8 text file on disk.
 */
public class TextFile {
    private final File file;

    public TextFile(String path) {
        file = new File(path);
    }

    public String read() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The lines without their line ends, in a list the caller may change.
     */
    public List<String> readLines() throws IOException {
        // The result is copied into an ArrayList because Files.readAllLines does not promise a
        // list that can be changed.
        return new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    public void write(String text) throws IOException {
        // Files.write creates the file if it is missing and truncates it if it exists.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
