/*
 * Builds and shows the dialog as soon as it is constructed. The single list item asks the listener
 * to delete the line's section, and the cancel button only dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixtetix.apk.R;

import java.io.File;

import app.applist.ManifestLine;
import app.applist.ManifestListener;

/**
 * The long-press actions of a manifest line, titled with the file name and line number. Delete
 * asks the listener to delete the line's section and shows the message it returns, if any.
 */
public class LineActionDialog {

    public LineActionDialog(Activity activity, String path, ManifestLine line, ManifestListener listener) {
        String title = new File(path).getName() + ":" + (line.lineNumber + 1);
        new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setItems(new CharSequence[] { activity.getString(R.string.delete) }, (dialog, which) -> {
                    // Runs when the only item is tapped, so which is always 0.
                    String message = listener.deleteSection(line);
                    if (message != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
