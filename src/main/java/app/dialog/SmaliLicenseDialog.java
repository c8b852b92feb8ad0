/*
 * Shows a dialog with the text of the asset smali-NOTICE and, if its checkbox is ticked when OK is
 * pressed, records in preferences that the text has been shown. The constructor reads the asset,
 * fills the view and shows the dialog in one pass. onOkClicked reads the checkbox from the same
 * stored view.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixtetix.apk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.preference.PreferenceHelper;

public class SmaliLicenseDialog {

    public final View view;
    public final Context context;

    @SuppressLint("InflateParams")
    public SmaliLicenseDialog(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        this.view = layoutInflater.inflate(R.layout.dialog_smali_license, null);
        final AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .create();

        InputStream inputStream = null;

        StringBuilder stringBuilder = new StringBuilder();
        // Each line is re-joined with "\n", so the text ends with a newline. If opening or reading
        // fails, the stack trace is printed and whatever was read so far, possibly nothing, is
        // still shown.
        try {
            inputStream = context.getAssets().open("smali-NOTICE");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the asset stream is closed; it is null when open() threw, so the check avoids a
            // second exception here.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        TextView textView = view.findViewById(R.id.content);

        textView.setText(stringBuilder.toString());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getString(android.R.string.ok), (dialog1, which) -> onOkClicked(dialog1, which));
        dialog.show();
    }

    /**
     * An unticked box stores nothing, so an earlier true value is left as it is; the dialog is
     * dismissed either way.
     */
    private void onOkClicked(DialogInterface d, int which) {
        CheckBox cb = view.findViewById(R.id.cb_show_once);
        if (cb.isChecked()) {
            PreferenceHelper.putBoolean(this.context, "smali_license_showed", true);
        }

        d.dismiss();
    }
}
