/*
 * Shows a list dialog titled with the APK's file name. Tapping a row closes the dialog and passes
 * that row's option number and the path to the listener. labels and OPTIONS are parallel arrays,
 * so reordering one means reordering the other the same way.
 */
package app.dialog;

import android.app.Activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixtetix.apk.R;

import java.io.File;

/** Asks which way to open an APK and reports the chosen option to the listener. */
public class FileActionTask {
    // The option of each row as shown: 0 app page, 1 simple edit, 2 common edit, 4 XML edit,
    // and 3 (cancel, last) which opens nothing.
    private static final int[] OPTIONS = {0, 1, 2, 4, 3};
    private final Activity activity;
    private final FileActionListener listener;
    private final String apkPath;

    public FileActionTask(Activity activity, FileActionListener listener, String apkPath) {
        this.activity = activity;
        this.listener = listener;
        this.apkPath = apkPath;
    }

    public void execute() {
        String[] labels = {
                activity.getString(R.string.open_app_info),
                activity.getString(R.string.open_simple_edit),
                activity.getString(R.string.open_common_edit),
                activity.getString(R.string.open_xml_edit),
                activity.getString(android.R.string.cancel)
        };
        new MaterialAlertDialogBuilder(activity)
                .setTitle(new File(apkPath).getName())
                .setItems(labels, (dialog, which) -> listener.onEditTypeChosen(OPTIONS[which], apkPath))
                .show();
    }

    public interface FileActionListener {
        void onEditTypeChosen(int option, String path);
    }
}
