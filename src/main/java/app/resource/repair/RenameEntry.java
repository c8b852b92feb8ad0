/*
 * FixStep reads it in two ways: renameGroup compares oldName with file base names, and
 * applyRenames maps "type/old" to "type/new".
 */
package app.resource.repair;

/**
 * One resource rename: type (e.g. "drawable"), the old name and the new name.
 */
public class RenameEntry {
    public final String type;
    public final String oldName;
    public final String newName;

    public RenameEntry(String type, String oldName, String newName) {
        this.type = type;
        this.oldName = oldName;
        this.newName = newName;
    }
}
