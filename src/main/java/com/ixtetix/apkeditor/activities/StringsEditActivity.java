/*
 * Lists the names and values of a strings.xml in a ListView and opens a StringValueDialog for the
 * row that is tapped.
 */
package com.ixtetix.apkeditor.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.StringListAdapter;
import app.dialog.StringValueDialog;

/** Lists the strings of the strings.xml given by the "filePath" extra; a tap edits one value. */
public class StringsEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringListAdapter adapter = new StringListAdapter(this, getIntent().getStringExtra("filePath"));
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        // The row position indexes both adapter.names and adapter.values, so both lists are read
        // at the same position to give the dialog the tapped pair, and the dialog also gets the
        // adapter and that position.
        listView.setOnItemClickListener((parent, view, position, id) ->
                new StringValueDialog(this, adapter, position)
                        .setKeyValue(adapter.names.get(position), adapter.values.get(position)));
        setContentView(listView);
    }
}
