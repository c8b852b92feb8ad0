/*
 * Parses one manifest XML line into a tag name, an ordered attribute map and the text after its
 * first '>'. It then shows an editor dialog with one value row per attribute and, on save,
 * rebuilds the line for the listener. The constructor does all the parsing and shows the dialog
 * before wiring the add button. attributes and valueFields are kept in step, the n-th map entry
 * matching the n-th field, and buildLine relies on that to pair keys with edited values.
 * Attributes added later go through a second dialog into both collections.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixtetix.apk.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManifestLineDialog {

    public interface OnLineSaveListener {
        void onLineSaved(int lineIndex, String newLine);
    }

    public final Context context;
    public final OnLineSaveListener listener;
    /**
     * Key order matches the row order in keyValueContainer and in valueFields; a key repeated in
     * the line keeps its first position but takes the last value.
     */
    public final LinkedHashMap<String, String> attributes;
    /**
     * Parallel to attributes: buildLine reads the i-th field as the value of the i-th key, so the
     * two must only grow together.
     */
    public final List<EditText> valueFields;
    public final LinearLayout keyValueContainer;
    public String tagName;
    /**
     * True when the line, cut at its first '>', ends with "/>"; buildLine then closes the tag with
     * " />".
     */
    public final boolean selfClosing;
    /**
     * Text after the first '>': empty when '>' ends the line, null when the line has no '>';
     * buildLine appends it unchanged.
     */
    public String trailer;

    @SuppressLint("CutPasteId")
    public ManifestLineDialog(Context context, OnLineSaveListener listener, int lineIndex, String xmlLine) {
        this.context = context;
        this.listener = listener;

        // Only the first '>' counts: for <a x="1"><b/> the trailer is <b/> and only <a x="1"> is
        // parsed.
        int tagEnd = xmlLine.indexOf('>');
        if (tagEnd != -1) {
            trailer = xmlLine.substring(tagEnd + 1);
            if (tagEnd != xmlLine.length() - 1) {
                xmlLine = xmlLine.substring(0, tagEnd + 1);
            }
        }

        attributes = new LinkedHashMap<>();
        // The line is split on single spaces outside quoted values, and each token at its first
        // '=', so a value may hold spaces and '='.
        String[] parts = xmlLine.split(" (?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");

        // A first token that does not start with '<' yields an empty tag name, so buildLine then
        // writes just '<' before the attributes.
        tagName = parts[0].trim();
        if (tagName.startsWith("<")) {
            // A line without attributes ends its tag name with '>' or "/>": buildLine adds that.
            tagName = tagName.substring(1).replaceAll("/?>$", "");
        } else {
            tagName = "";
        }

        for (int i = 1; i < parts.length; i++) {
            // A token without '=' is skipped, and so is one whose value unquote rejects; for
            // android:name="x"/> the stored value is x.
            String[] pair = parts[i].split("=", 2);
            if (pair.length == 2) {
                String value = unquote(pair[1]);
                if (value != null) {
                    attributes.put(pair[0], value);
                }
            }
        }

        // Example: <uses-permission android:name="x"/> is self-closing and is rebuilt as
        // <uses-permission android:name="x" />.
        selfClosing = xmlLine.endsWith("/>");

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.dialog_xmlline, null);
        AlertDialog ad = new MaterialAlertDialogBuilder(context)
                .setTitle("Manifest Editor")
                .setView(dialogView)
                .create();

        keyValueContainer = dialogView.findViewById(R.id.view_keyvalue);
        valueFields = new ArrayList<>();

        // With no attributes, a 100px spacer gives the dialog some height; the save button keeps
        // the attributes added here.
        if (attributes.isEmpty()) {
            View spacer = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
            spacer.setLayoutParams(layoutParams);
            keyValueContainer.addView(spacer, 0);

            // Both branches bind save to onSaveClicked; in this branch the negative button is
            // labelled OK and only dismisses.
            ad.setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.save), (dialog, which) -> onSaveClicked(lineIndex, dialog, which));
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.ok), (dialog, which) -> dismissDialog(dialog, which));
        } else {
            // The running index puts each row ahead of the container's existing children, in key
            // order, so the rows line up with attributes and valueFields.
            int index = 0;
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_stringvalue, null);
                TextInputLayout nameLayout = itemView.findViewById(R.id.string_name);
                nameLayout.setHint(entry.getKey());
                TextInputEditText valueField = itemView.findViewById(R.id.string_value);
                valueFields.add(valueField);
                valueField.setText(entry.getValue());
                keyValueContainer.addView(itemView, index++);
            }
            ad.setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.save), (dialog, which) -> onSaveClicked(lineIndex, dialog, which));
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> cancelDialog(dialog, which));
        }

        // The add button is made visible and wired only after show(); it is the hidden_image child
        // of keyValueContainer.
        ad.show();
        setupAddButton();
    }

    /**
     * Called by the add dialog's OK button; key and value are trimmed, and the add dialog is
     * dismissed in every branch, including after the empty-key toast.
     */
    private void addAttribute(View view, Context ctx, DialogInterface dialog, int which) {
        EditText keyField = view.findViewById(R.id.key);
        EditText valueField = view.findViewById(R.id.value);

        String key = keyField.getText().toString().trim();
        String value = valueField.getText().toString().trim();

        if (key.equals("")) {
            Toast.makeText(ctx, R.string.empty_key_tip, Toast.LENGTH_SHORT).show();
        } else if (attributes.containsKey(key)) {
            // A key the line already has gets the new value in its own row.
            valueFields.get(new ArrayList<>(attributes.keySet()).indexOf(key)).setText(value);
        } else {
            // Example: with keys a and b, adding c makes it third and inserts its row at index 2,
            // right after b's row.
            attributes.put(key, value);
            View itemView = LayoutInflater.from(ctx).inflate(R.layout.item_stringvalue, null);
            TextInputLayout nameLayout = itemView.findViewById(R.id.string_name);
            nameLayout.setHint(key);
            EditText valueEdit = itemView.findViewById(R.id.string_value);
            valueFields.add(valueEdit);
            valueEdit.setText(value);
            keyValueContainer.addView(itemView, attributes.size() - 1);
        }
        dialog.dismiss();
    }

    /**
     * Used by the add dialog's cancel button; it dismisses without touching attributes.
     */
    public static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds a fresh add dialog on each click; its OK hands the inflated view to addAttribute,
     * which reads the key and value fields from it.
     */
    private void showAddKeyValueDialog(Context context, View v) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(context).create();
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_addkeyvalue, null);
        dialog.setTitle(R.string.add_key_value);
        dialog.setView(view);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), ((dialog1, which) -> addAttribute(view, context, dialog1, which)));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), ((dialog1, which) -> closeDialog(dialog1, which)));
        dialog.show();
    }

    /**
     * The rebuilt line goes to the listener with the index given to the constructor; with no
     * listener the edit is dropped, but the dialog still closes.
     */
    private void onSaveClicked(int lineIndex, DialogInterface d, int which) {
        if (listener != null) {
            listener.onLineSaved(lineIndex, buildLine());
        }
        d.dismiss();
    }

    /**
     * Accepts "v", "v\">" and "v\"/>". The last two forms are the last attribute before '>' or
     * "/>". For anything else it returns null, and the caller drops that attribute.
     */
    public final String unquote(String str) {
        if (str.startsWith("\"")) {
            if (str.endsWith("\"")) {
                return str.substring(1, str.length() - 1);
            } else if (str.endsWith("\">")) {
                return str.substring(1, str.length() - 2);
            } else if (str.endsWith("\"/>")) {
                return str.substring(1, str.length() - 3);
            }
        }
        return null;
    }

    /**
     * Keys come from attributes and values from the current text of valueFields, in the same
     * order, written between double quotes as typed. Example: tag manifest with package edited to
     * p gives <manifest package="p"> plus the trailer.
     */
    public final String buildLine() {
        StringBuilder b = new StringBuilder();

        b.append("<").append(tagName);

        int i = 0;
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            String key = attr.getKey();
            String value = valueFields.get(i++).getText().toString();

            b.append(" ")
                    .append(key)
                    .append("=")
                    .append("\"")
                    .append(value)
                    .append("\"");
        }

        if (selfClosing) {
            b.append(" />");
        } else {
            b.append(">");
        }

        if (trailer != null) {
            b.append(trailer);
        }

        return b.toString();
    }

    /**
     * The constructor calls this once, after show(); it reveals the hidden image and makes it open
     * the add dialog.
     */
    public final void setupAddButton() {
        ImageView addButton = keyValueContainer.findViewById(R.id.hidden_image);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener((view) -> showAddKeyValueDialog(context, view));
    }
    /**
     * Negative button when the line has no attributes.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Negative button when attributes exist; nothing reaches the listener, so edits in the rows
     * are discarded.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
