package com.ixtetix.apkeditor.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.se.SimpleEditActivity;

import java.io.File;

import app.base.BaseActivity;
import app.dialog.FileActionTask;
import app.filepicker.FileInfoProducer;
import app.filepicker.FileListAdapter;
import app.util.IntentExtras;
import files.FileEntry;
import storage.CacheDirs;

/**
 * Browses the storage from its root. A tap on an .apk asks how to open it; with the boolean extra
 * "pickFile" a tap on any file returns its path as the "filePath" result extra instead.
 */
public class FilePickerActivity extends BaseActivity implements FileListAdapter.ItemActionListener,
        FileActionTask.FileActionListener, FileInfoProducer {
    private FileListAdapter adapter;
    private boolean pickFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filepicker);
        pickFile = getIntent().getBooleanExtra("pickFile", false);
        String root = CacheDirs.getRootDirectory();
        adapter = new FileListAdapter(this, root, root, this);
        RecyclerView list = findViewById(R.id.file_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        FileEntry entry = adapter.entries.get(position);
        String dir = adapter.currentDirectory;
        // The single row of a folder that can't be listed names it relative to the root.
        String path = new File(new File(dir).list() == null ? adapter.rootPath : dir, entry.name).getAbsolutePath();
        if ("..".equals(entry.name)) {
            adapter.navigateTo(new File(dir).getParent());
        } else if (entry.isDirectory) {
            adapter.navigateTo(path);
        } else if (pickFile) {
            setResult(RESULT_OK, new Intent().putExtra("filePath", path));
            finish();
        } else if (entry.name.endsWith(".apk")) {
            new FileActionTask(this, this, path).execute();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onEditTypeChosen(int option, String path) {
        Class<?> target = option == 1 ? SimpleEditActivity.class : option == 2 ? CommonEditActivity.class
                : option == 4 ? AxmlEditActivity.class : null;
        if (option == 0) {
            UserAppActivity.launch(this, path);
        } else if (target != null) {
            Intent intent = new Intent(this, target);
            IntentExtras.putString(intent, "apkPath", path);
            startActivity(intent);
        }
    }

    @Override
    public Drawable getIcon(String dir, FileEntry entry) {
        if (entry.name.endsWith(".apk")) {
            String path = new File(dir, entry.name).getPath();
            PackageManager pm = getPackageManager();
            PackageInfo info = ApkViewActivity.readArchive(pm, path);
            if (info != null) {
                return info.applicationInfo.loadIcon(pm);
            }
        }
        return ContextCompat.getDrawable(this, entry.isDirectory
                ? R.drawable.round_folder_blue_24 : R.drawable.round_insert_drive_file_24);
    }

    @Override
    public String getDetail(String dir, FileEntry entry) {
        return entry.size < 0 ? null : Formatter.formatFileSize(this, entry.size);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filepicker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_search) {
            return super.onOptionsItemSelected(item);
        }
        EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.search)
                .setMessage(R.string.pls_input_keyword)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(this, ApkSearchActivity.class);
                    IntentExtras.putString(intent, "Path", adapter.currentDirectory);
                    IntentExtras.putString(intent, "Keyword", input.getText().toString());
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
