/*
 * Both methods receive the folder path together with the entry, one call per listed entry.
 */
package app.filepicker;

import android.graphics.drawable.Drawable;

import files.FileEntry;

/** Gives the icon and the detail line of an entry of the folder dir (null: none). */
public interface FileInfoProducer {
    Drawable getIcon(String dir, FileEntry entry);

    String getDetail(String dir, FileEntry entry);
}
