package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixtetix.apk.R;

import java.util.Arrays;

import app.adapter.StringListAdapter;
import app.builder.DialogBuilder;
import app.clipboard.ClipboardHelper;
import app.util.Messages;
import app.util.Preconditions;

/**
 * Edits one string value. The key is shown as the hint of keyLayout, and saving reports the new
 * value and the position to the adapter.
 */
public final class StringValueDialog {
    public final TextInputEditText valueInput;
    public final TextInputLayout keyLayout;

    @SuppressLint("InflateParams")
    public StringValueDialog(
            Context context,
            StringListAdapter strListAdapter,
            int position)
    {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(strListAdapter, "strListAdapter");

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_stringvalue, null);

        final ImageButton copyToClipboard = view.findViewById(R.id.menu_clipboard);
        final var keyField = view.findViewById(R.id.key);
        Preconditions.checkNotNullExpressionValue(keyField, "view.findViewById(R.id.key)");
        this.keyLayout = (TextInputLayout) keyField;
        final var valueField = view.findViewById(R.id.value);
        Preconditions.checkNotNullExpressionValue(valueField, "view.findViewById(R.id.value)");
        this.valueInput = (TextInputEditText) valueField;

        // The key is copied from the hint, not from any editable text.
        copyToClipboard.setOnClickListener(
                v -> copyKeyToClipboard(this, context, v)
        );

        final var dialog = new DialogBuilder(context)
                .setView(view)
                .create();
        Preconditions.checkNotNullExpressionValue(dialog, "MaterialAlertDialogBuild\u2026ew)\n            .create()");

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
        Preconditions.checkNotNullParameter(stringValueDialog, "this$0");
        Preconditions.checkNotNullParameter(context, "$context");

        // String.valueOf turns a missing hint into "null" rather than throwing.
        final var key = String.valueOf(stringValueDialog.keyLayout.getHint());

        ClipboardHelper.copy(context, key);

        final Messages messages = Messages.instance;
        final var format = context.getString(R.string.copied_to_clipboard);
        Preconditions.checkNotNullExpressionValue(format, "context.getString(R.string.copied_to_clipboard)");
        // The message format gets exactly one argument, the copied key.
        final var string = String.format(format, Arrays.copyOf(new Object[] { key }, 1));
        Preconditions.checkNotNullExpressionValue(string, "format(format, *args)");
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static so the listener lambda can pass the instance explicitly. The position is forwarded
     * unchanged.
     */
    public static final void saveValue(
            StringValueDialog stringValueDialog,
            StringListAdapter strListAdapter,
            int position,
            DialogInterface dialog,
            int which
    )
    {
        Preconditions.checkNotNullParameter(stringValueDialog, "this$0");
        Preconditions.checkNotNullParameter(strListAdapter, "$strListAdapter");
        Preconditions.checkNotNullParameter(dialog, "dialog");

        strListAdapter.onLineSaved(
                position,
                String.valueOf(stringValueDialog.valueInput.getText())
        );

        dialog.dismiss();
    }

    public static final void dismissDialog(DialogInterface dialog, int which) {
        Preconditions.checkNotNullParameter(dialog, "dialog");

        dialog.dismiss();
    }

    public final void setKeyValue(String key, String value) {
        this.keyLayout.setHint(key);

        this.valueInput.setText(value);
        // Puts the cursor after the value. A null value keeps it at 0.
        this.valueInput.setSelection(value != null ? value.length() : 0 );
    }
}
