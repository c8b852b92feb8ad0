/*
 * Reads a strings.xml line by line and keeps every line in fileLines. For each line that holds a
 * whole one-line string entry, it also keeps the name, the unescaped value and the index of that
 * line. names and values feed the rows. onLineSaved edits one entry's line through lineIndexes and
 * writes all lines back. An entry spread over several lines does not match, so it is not listed
 * and is kept unchanged.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.ixtetix.apk.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.ManifestLineDialog;

/**
 * Lists the one-line string entries of a strings.xml: the name as the hint, the value (unescaped)
 * as the text. A saved value replaces the entry's value in its line, and the file is rewritten.
 */
public class StringListAdapter extends BaseAdapter implements ManifestLineDialog.OnLineSaveListener {
    // group 1: the line up to the end of the start tag's attributes, 2: name, 3: value (null when self-closing)
    private static final Pattern STRING_LINE =
            Pattern.compile("^(\\s*<string\\s+name=\"([^\"]*)\"[^>]*?)(?:\\s*/>|>(.*)</string>)\\s*$");

    private final Context context;
    private final String filePath;
    /**
     * Every line of the file, matched or not, so that the rewrite reproduces the rest of the file.
     */
    private final List<String> fileLines = new ArrayList<>();
    private final List<Integer> lineIndexes = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    public final List<String> values = new ArrayList<>();

    public StringListAdapter(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = STRING_LINE.matcher(line);
                if (m.matches()) {
                    lineIndexes.add(fileLines.size());
                    names.add(m.group(2));
                    // A self-closing entry such as <string name="a"/> has no group 3, so its value
                    // is "".
                    values.add(m.group(3) == null ? "" : unescape(m.group(3)));
                }
                // The line is added after its index was recorded, so the recorded index is this
                // line's position.
                fileLines.add(line);
            }
        } catch (IOException e) {
            // When reading fails, the entries read up to that point stay listed.
            showError(e);
        }
    }

    @Override
    public void onLineSaved(int position, String value) {
        // position indexes names, values and lineIndexes together, because the three lists grew in
        // step while loading.
        values.set(position, value);
        int index = lineIndexes.get(position);
        Matcher m = STRING_LINE.matcher(fileLines.get(index));
        if (m.matches()) {
            // Keeps the start tag as written and always writes an opening and a closing tag, so a
            // self-closing entry becomes <string name="a">value</string>.
            fileLines.set(index, m.group(1) + ">" + escape(value) + "</string>");
        }
        // The list is notified before the write, so it shows the new value even when the write
        // below fails.
        notifyDataSetChanged();
        // Truncates and rewrites the whole file. Every line ends in '\n', so any "\r\n" endings
        // become '\n' and the file ends with a newline.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
            for (String line : fileLines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            showError(e);
        }
    }

    private void showError(IOException e) {
        Toast.makeText(context, context.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_SHORT).show();
    }

    private static String escape(String s) {
        // '&' is replaced first so that the "&lt;" produced next is not turned into "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes the text "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_stringvalue, null);
            // shown only: a tap goes to the list row, which opens the edit dialog
            EditText valueView = view.findViewById(R.id.string_value);
            valueView.setKeyListener(null);
            valueView.setMovementMethod(null);
        }
        ((TextInputLayout) view.findViewById(R.id.string_name)).setHint(names.get(position));
        ((EditText) view.findViewById(R.id.string_value)).setText(values.get(position));
        return view;
    }
}
