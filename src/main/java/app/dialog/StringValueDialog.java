/*
 * Shows a dialog with a string's key as the hint of a text layout and its value in an editable
 * field. On OK it passes the edited value back to a StringListAdapter at the given position. The
 * constructor shows the dialog with empty fields, so callers fill them afterwards through
 * setKeyValue. A copy button puts the key on the clipboard and confirms with a toast. The static
 * handlers take the dialog instance as an explicit argument instead of using this.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixtetix.apk.R;

import app.adapter.StringListAdapter;
import app.clipboard.ClipboardHelper;
import kotlin.jvm.internal.Intrinsics;

public final class StringValueDialog {
    public final TextInputEditText valueInput;
    public final TextInputLayout keyLayout;

    @SuppressLint("InflateParams")
    public StringValueDialog(
            Context context,
            StringListAdapter strListAdapter,
            int position)
    {
        // The Intrinsics checks throw at once when a required argument or a looked-up view is
        // null, before anything is shown.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(strListAdapter, "strListAdapter");

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_stringvalue, null);

        final ImageButton copyToClipboard = view.findViewById(R.id.menu_clipboard);
        this.keyLayout = view.findViewById(R.id.key);
        Intrinsics.checkNotNullExpressionValue(this.keyLayout, "view.findViewById(R.id.key)");
        this.valueInput = view.findViewById(R.id.value);
        Intrinsics.checkNotNullExpressionValue(this.valueInput, "view.findViewById(R.id.value)");

        copyToClipboard.setOnClickListener(
                v -> copyKeyToClipboard(this, context, v)
        );

        final var dialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .create();
        Intrinsics.checkNotNullExpressionValue(dialog, "MaterialAlertDialogBuild\u2026ew)\n            .create()");

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), (alertDialog, mode) -> saveValue(this, strListAdapter, position, alertDialog, mode));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (alertDialog, itemIndex) -> dismissDialog(alertDialog, itemIndex));
        dialog.show();
    }

    public static final void copyKeyToClipboard(
            StringValueDialog stringValueDialog,
            Context context,
            View v
    )
    {
        Intrinsics.checkNotNullParameter(stringValueDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");

        // The key is read back from the hint, so it is whatever setKeyValue last set;
        // String.valueOf turns a null hint into the text "null".
        final var key = String.valueOf(stringValueDialog.keyLayout.getHint());

        ClipboardHelper.copy(context, key);

        final var format = context.getString(R.string.copied_to_clipboard);
        Intrinsics.checkNotNullExpressionValue(format, "context.getString(R.string.copied_to_clipboard)");
        // The localized string supplies the format, with the key as its only argument.
        final var string = String.format(format, key);
        Intrinsics.checkNotNullExpressionValue(string, "format(format, *args)");
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    public static final void saveValue(
            StringValueDialog stringValueDialog,
            StringListAdapter strListAdapter,
            int position,
            DialogInterface dialog,
            int which
    )
    {
        Intrinsics.checkNotNullParameter(stringValueDialog, "this$0");
        Intrinsics.checkNotNullParameter(strListAdapter, "$strListAdapter");
        Intrinsics.checkNotNullParameter(dialog, "dialog");

        // The adapter receives the raw field text without trimming; String.valueOf turns a null
        // text into "null".
        strListAdapter.onLineSaved(
                position,
                String.valueOf(stringValueDialog.valueInput.getText())
        );

        dialog.dismiss();
    }

    /**
     * Cancel closes without calling the adapter, so the edit is lost.
     */
    public static final void dismissDialog(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");

        dialog.dismiss();
    }

    /**
     * Call after construction to fill the dialog already on screen; the cursor goes to the end of
     * the value, or to 0 when value is null.
     */
    public final void setKeyValue(String key, String value) {
        this.keyLayout.setHint(key);

        this.valueInput.setText(value);
        this.valueInput.setSelection(value != null ? value.length() : 0 );
    }
}
