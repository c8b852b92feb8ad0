/*
 * Searches a folder tree on a background thread for files ending in ".apk" whose names contain a
 * keyword, ignoring the keyword's case, and lists the matches as they are found. onCreate reads
 * the keyword and root path from the intent, builds the views, then starts SearchThread. Each
 * match goes through postFoundFile to the UI thread, where addResult appends it and refreshes the
 * title count. When the walk ends, the searching panel is hidden. Tapping a result opens
 * FileActionTask, and the option the user picks is routed by onEditTypeChosen.
 */
package com.ixtetix.apkeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.se.SimpleEditActivity;

import app.adapter.FileListAdapter;
import app.base.BaseActivity;
import app.dialog.FileActionTask;
import app.util.IntentExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, FileActionTask.FileActionListener {
    public String keyword;
    public View searchingLayout;
    public TextView titleView;
    public FileListAdapter adapter;
    /**
     * Filled only by addResult on the UI thread, in the same order as the adapter, so a list
     * position indexes this list directly.
     */
    public final List<String> foundFiles = new ArrayList<>();
    public String path;
    public SearchThread searchThread;

    private void addResult(String filePath) {
        foundFiles.add(filePath);
        updateCount(foundFiles.size());
        adapter.addItem(filePath);
    }

    @Override
    public void onEditTypeChosen(int option, String filePath) {
        // Option 0 opens the app, and options 1, 2 and 4 pick an editor that gets the path under
        // "apkPath". Any other option, such as 3, leaves the intent null, so nothing happens.
        Intent intent = null;
        switch (option) {
            case 0:
                openApp(filePath);
                return;
            case 2:
                intent = new Intent(this, CommonEditActivity.class);
                break;
            case 1:
                intent = new Intent(this, SimpleEditActivity.class);
                break;
            case 4:
                intent = new Intent(this, AxmlEditActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            IntentExtras.putString(intent, "apkPath", filePath);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_apksearch);
        Intent intent = getIntent();
        keyword = IntentExtras.getString(intent, "Keyword");
        path = IntentExtras.getString(intent, "Path");
        initViews();
        // The thread starts after initViews, so titleView and the adapter exist before any posted
        // result runs.
        searchThread = new SearchThread();
        searchThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan stops at its next folder; a closed screen takes no more results.
        searchThread.interrupt();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Skips positions that have no entry in foundFiles.
        if (position < foundFiles.size()) {
            final String filePath = this.foundFiles.get(position);
            new FileActionTask(this, this, filePath).execute();
        }
    }

    public void onSearchFinished() {
        runOnUiThread(() -> hideSearching());
    }

    public void postFoundFile(String filePath) {
        runOnUiThread(() -> addResult(filePath));
    }

    public final void updateCount(int foundCount) {
        String titleText = String.format(getString(R.string.str_files_found), foundCount, keyword);
        // Without a keyword, cut the trailing keyword part of the title
        if ("".equals(keyword)) {
            // Exactly four characters are dropped, so this relies on the keyword part of the
            // format being that long once the keyword is empty.
            titleText = titleText.substring(0, titleText.length() - 4);
        }
        titleView.setText(titleText);
    }

    private void hideSearching() {
        searchingLayout.setVisibility(View.GONE);
    }

    public final void initViews() {
        titleView = findViewById(R.id.title);
        searchingLayout = findViewById(R.id.searching_layout);
        ListView listView = findViewById(R.id.listview_apkfiles);
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Shows the zero-count title before any result arrives; titleView must already be
        // assigned.
        updateCount(0);
    }

    public final void openApp(String filePath) {
        UserAppActivity.launch(this, filePath);
    }

    public class SearchThread extends Thread {
        public String keywordLower;

        public SearchThread() {
            // The keyword is lowercased once per search. An empty keyword matches every ".apk"
            // file, since every name contains "".
            this.keywordLower = keyword.toLowerCase();
        }

        public final void scanDirectory(File directory) {
            // Returns null for unreadable paths and non-folders, which ends that branch. The
            // interrupt flag is checked once per folder.
            File[] listFiles = directory.listFiles();
            if (listFiles != null && !isInterrupted()) {
                List<File> folders = new ArrayList<>();
                for (File file : listFiles) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        // Only the keyword match ignores case; the ".apk" suffix must be
                        // lowercase.
                        if (fileName.endsWith(".apk") && fileName.toLowerCase().contains(this.keywordLower)) {
                            ApkSearchActivity.this.postFoundFile(file.getAbsolutePath());
                        }
                    } else {
                        folders.add(file);
                    }
                }
                // A folder's own matches are posted before any found in its subfolders.
                for (File folder : folders) {
                    scanDirectory(folder);
                }
            }
        }

        @Override
        public void run() {
            scanDirectory(new File(path));
            // Runs after the walk returns, including one cut short by an interrupt, so the
            // searching panel is always hidden.
            ApkSearchActivity.this.onSearchFinished();
        }
    }
}
