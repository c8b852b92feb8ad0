/*
 * Shows the manifest file named by the "filePath" extra in a ListView, and its ManifestAdapter
 * handles both taps and long taps. The adapter reports edits back through ManifestListener:
 * onManifestChanged writes the whole new text over the file, and deleteSection is handed straight
 * back to the adapter. filePath is set before the adapter is built, so every write goes to the
 * file the adapter was given.
 */
package com.ixtetix.apkeditor.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtetix.apk.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import app.applist.ManifestAdapter;
import app.applist.ManifestLine;
import app.applist.ManifestListener;

/** Edits the decoded AndroidManifest.xml given by the "filePath" extra, one row per line. */
public class ManifestEditActivity extends AppCompatActivity implements ManifestListener {
    private String filePath;
    private ManifestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        adapter = new ManifestAdapter(this, filePath, this);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        setContentView(listView);
    }

    @Override
    public void onManifestChanged(String content) {
        // Opening a FileOutputStream truncates the file, so the new content replaces it entirely,
        // and it is always encoded as UTF-8 whatever the platform default is.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            // A failed write is neither retried nor rethrown; the user only sees a short toast
            // with the exception message.
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /** The adapter refuses the protected sections, hides the others' lines and reports the new text. */
    @Override
    public String deleteSection(ManifestLine line) {
        return adapter.deleteSection(line);
    }
}
