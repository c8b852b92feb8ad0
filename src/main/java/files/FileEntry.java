/*
 * Holds one file picker row; its users set the fields.
 */
package files;

/** One row of the file picker: a file or folder name, and the file size (-1 when it has none). */
public class FileEntry {
    public String name;
    public boolean isDirectory;
    public long size;
}
