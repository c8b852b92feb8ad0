/*
 * Pairs a decode folder path with one FileOperations built on that same root in the constructor,
 * so every caller of fileSystem shares that one instance.
 */
package app.environment;

import files.FileOperations;

/** The decode folder a patch runs on, and the file operations on it. */
public class PatchEnvironment {
    private final String decodeRoot;
    private final FileOperations fileOperations;

    public PatchEnvironment(String decodeRoot) {
        this.decodeRoot = decodeRoot;
        this.fileOperations = new FileOperations(decodeRoot);
    }

    public String getDecodeRootPath() {
        return decodeRoot;
    }

    public FileOperations fileSystem() {
        return fileOperations;
    }
}
