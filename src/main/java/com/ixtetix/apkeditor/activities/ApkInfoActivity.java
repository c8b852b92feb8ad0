package com.ixtetix.apkeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.prj.ProjectListActivity;
import com.ixtetix.apkeditor.prj.ProjectListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.base.BaseActivity;
import files.EntryExtractor;
import files.FileOps;
import files.StreamUtils;
import tasks.Callbacks;
import utils.AppPaths;
import utils.FileEntry;

/**
 * A project's files: the decode folder merged with the APK's entries that are not on disk. Paths
 * (rootDir, the folder shown) are absolute without a trailing "/"; APK entries are matched by the
 * path relative to rootDir.
 */
public class ApkInfoActivity extends BaseActivity {
    public FileAdapter fileAdapter;
    public Breadcrumb breadcrumb;
    public String projectName;
    public String rootDir;
    public String apkFile;
    /** Path (relative to rootDir) of a renamed entry -> the APK entry it was made from. */
    public final Map<String, String> nameOverrides = new HashMap<>();
    /** When set, a rename renames on disk instead of copying and importing. */
    public boolean directAccess;
    /** The toolbar's search options: also match file names; ignore case. */
    public boolean textCheck;
    public boolean insensitive;
    public ImageView textCheckIcon;
    public ImageView insensitiveIcon;
    public final Set<String> apkEntries = new HashSet<>();
    /** Relative paths deleted or renamed away: the APK's entries there are no longer listed. */
    public final Set<String> removed = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apkinfo);
        textCheckIcon = findViewById(R.id.imageview_text_check);
        insensitiveIcon = findViewById(R.id.imageview_insensitive_check);
        projectName = getIntent().getStringExtra("projectName");
        ProjectListAdapter.ProjectInfo info = ProjectListActivity.loadProject(this, projectName);
        if (info == null) {
            Toast.makeText(this, getString(R.string.general_error, projectName), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        apkFile = info.apkPath;
        rootDir = info.decodeDir.endsWith("/") ? info.decodeDir.substring(0, info.decodeDir.length() - 1) : info.decodeDir;
        try (ZipFile zip = new ZipFile(apkFile)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                apkEntries.add(e.nextElement().getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        breadcrumb = new Breadcrumb(findViewById(R.id.breadcrumb));
        fileAdapter = new FileAdapter();
        ListView listView = findViewById(R.id.file_list);
        listView.setAdapter(fileAdapter);
        // A tap enters a folder (or "..") and selects a file; a long press selects any row.
        listView.setOnItemClickListener((parent, view, pos, id) -> {
            if (fileAdapter.entries.get(pos).directory) {
                enterDirectory(pos);
            } else {
                fileAdapter.toggle(pos);
            }
        });
        listView.setOnItemLongClickListener((parent, view, pos, id) -> {
            fileAdapter.toggle(pos);
            return true;
        });
        EditText searchInput = findViewById(R.id.search_keyword);
        searchInput.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_SEARCH
                && searchFolder(v.getText().toString().trim()));
        // Not setDirectory: subclasses build their menu after this, so the first report waits for onPostCreate.
        fileAdapter.dir = rootDir;
        fileAdapter.load();
        breadcrumb.updatePath(rootDir);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (fileAdapter != null) {
            onSelectionChanged(fileAdapter.getSelected());
        }
    }

    /** The actions of the bottom menu act on selected rows: it shows only while rows are selected. */
    public void onSelectionChanged(Set<Integer> selected) {
        findViewById(R.id.res_menu_layout).setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The toolbar's search: the keyword in every entry of the folder shown, with the toolbar's options. */
    public boolean searchFolder(String keyword) {
        if (keyword.isEmpty()) {
            Toast.makeText(this, R.string.empty_input_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        List<String> names = new ArrayList<>();
        for (FileEntry e : fileAdapter.entries) {
            names.add(e.name);
        }
        runSearch(keyword, fileAdapter.dir, names, textCheck, !insensitive);
        return true;
    }

    /**
     * Looks for the keyword inside the named entries of dir (on disk or in the APK), recursing
     * into folders; includeFiles also matches names. Shows the matching paths in a dialog.
     */
    public void runSearch(String keyword, String dir, List<String> names, boolean includeFiles, boolean caseSensitive) {
        final String key = caseSensitive ? keyword : keyword.toLowerCase();
        final List<String> found = new ArrayList<>();
        Callbacks.run(new Callbacks.Task() {
            @Override
            public void doInBackground() {
                try (ZipFile zip = new ZipFile(apkFile)) {
                    search(zip, dir, names, key, includeFiles, caseSensitive, found);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                new MaterialAlertDialogBuilder(ApkInfoActivity.this)
                        .setTitle(getString(R.string.str_files_found, found.size(), keyword))
                        .setItems(found.toArray(new String[0]), null)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    private void search(ZipFile zip, String dir, List<String> names, String key, boolean includeFiles,
                        boolean caseSensitive, List<String> found) throws IOException {
        for (FileEntry e : fileAdapter.list(dir)) {
            if (names != null && !names.contains(e.name)) {
                continue;
            }
            String path = dir + "/" + e.name;
            boolean hit = includeFiles && (caseSensitive ? e.name : e.name.toLowerCase()).contains(key);
            if (e.directory) {
                if (hit) {
                    found.add(relative(path));
                }
                search(zip, path, null, key, includeFiles, caseSensitive, found);
                continue;
            }
            if (!hit) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = e.inApk ? zip.getInputStream(zip.getEntry(relative(path))) : new FileInputStream(path)) {
                    StreamUtils.copy(in, bytes);
                }
                String text = bytes.toString("UTF-8");
                hit = (caseSensitive ? text : text.toLowerCase()).contains(key);
            }
            if (hit) {
                found.add(relative(path));
            }
        }
    }

    /** Picks a file with the file picker (requestCode is passed to it) and copies it into the folder shown. */
    public void addFile(int requestCode) {
        startActivityForResult(new Intent(this, FilePickerActivity.class).putExtra("pickFile", true), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("filePath") == null) {
            return;
        }
        File src = new File(data.getStringExtra("filePath"));
        File dst = new File(fileAdapter.dir, src.getName());
        try {
            if (!dst.equals(src)) {
                copyTree(src, dst);
            }
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
        fileAdapter.setDirectory(fileAdapter.dir);
    }

    /** Asks a name and makes that folder in the folder shown (the argument is the menu's, unused). */
    public void addFolder(int unused) {
        final EditText input = new EditText(this);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.new_folder)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(this, R.string.empty_input_tip, Toast.LENGTH_SHORT).show();
                    } else if (!new File(fileAdapter.dir, name).mkdirs()) {
                        Toast.makeText(this, R.string.failed_create_dir, Toast.LENGTH_SHORT).show();
                    } else {
                        fileAdapter.setDirectory(fileAdapter.dir);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Enters the folder at the position, or the parent for "..". */
    public void enterDirectory(int position) {
        String name = fileAdapter.entries.get(position).name;
        String dir = fileAdapter.dir;
        dir = "..".equals(name) ? dir.substring(0, dir.lastIndexOf('/')) : dir + "/" + name;
        fileAdapter.setDirectory(dir);
        breadcrumb.updatePath(dir);
    }

    /** Opens the decoded manifest or a strings.xml of res/values... in its editor; other files can't be opened here. */
    public void openFileEntry(int position) {
        FileEntry entry = fileAdapter.entries.get(position);
        String path = fileAdapter.dir + "/" + entry.name;
        String rel = relative(path);
        Class<?> editor = null;
        if (!entry.inApk && rel.equals("AndroidManifest.xml")) {
            editor = ManifestEditActivity.class;
        } else if (!entry.inApk && rel.matches("res/values[^/]*/strings\\.xml")) {
            editor = StringsEditActivity.class;
        }
        if (editor == null) {
            Toast.makeText(this, R.string.not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, editor).putExtra("filePath", path));
    }

    /** Copies the entries at the positions (from disk or the APK) to a folder outside the project. */
    public void extractEntries(List<Integer> positions) {
        String outDir = AppPaths.workDir() + "/" + projectName;
        try {
            for (int pos : positions) {
                FileEntry e = fileAdapter.entries.get(pos);
                if (!"..".equals(e.name)) {
                    extractTree(fileAdapter.dir, e, new File(outDir, e.name));
                }
            }
            Toast.makeText(this, getString(R.string.extracted_to, outDir), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    // A folder's entries as the list shows them (disk and APK merged), each from where it lies.
    private void extractTree(String dir, FileEntry e, File out) throws IOException {
        String path = dir + "/" + e.name;
        if (e.directory) {
            for (FileEntry child : fileAdapter.list(path)) {
                extractTree(path, child, new File(out, child.name));
            }
        } else if (e.inApk) {
            EntryExtractor.extract(apkFile, relative(path), out.getParent());
        } else {
            copyTree(new File(path), out);
        }
    }

    /** The APK's compiled containers: whatever lies on disk under these names, their bytes are the APK's. */
    public boolean isSpecialEntry(String name) {
        return name.equals("resources.arsc") || name.matches("classes\\d*\\.dex");
    }

    String relative(String path) {
        return path.length() > rootDir.length() ? path.substring(rootDir.length() + 1) : "";
    }

    private static void copyTree(File src, File dst) throws IOException {
        File[] children = src.listFiles();
        if (children != null) {
            dst.mkdirs();
            for (File child : children) {
                copyTree(child, new File(dst, child.getName()));
            }
            return;
        }
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            StreamUtils.copy(in, out);
        }
    }

    /** Shows the folder shown as the project's name followed by its path below the root. */
    public class Breadcrumb {
        public final TextView view;

        public Breadcrumb(TextView view) {
            this.view = view;
        }

        public void updatePath(String path) {
            view.setText(projectName + "/" + relative(path));
        }
    }

    /** The rows of the folder shown ("..": first, below the root) and their selection by position. */
    public class FileAdapter extends BaseAdapter {
        public final List<FileEntry> entries = new ArrayList<>();
        public final Set<Integer> selected = new TreeSet<>();
        public String dir;
        private String renamedPath;
        private boolean renamedInApk;

        /** The entries of a folder: its files on disk, then the APK's entries there not on disk nor removed. */
        public List<FileEntry> list(String folder) {
            String rel = relative(folder);
            String prefix = rel.isEmpty() ? "" : rel + "/";
            Map<String, FileEntry> byName = new HashMap<>();
            File[] files = new File(folder).listFiles();
            if (files != null) {
                for (File f : files) {
                    byName.put(f.getName(), new FileEntry(f.getName(), f.isDirectory(), false));
                }
            }
            for (String path : apkEntries) {
                if (path.startsWith(prefix) && path.length() > prefix.length()) {
                    int slash = path.indexOf('/', prefix.length());
                    String name = path.substring(prefix.length(), slash < 0 ? path.length() : slash);
                    if (!byName.containsKey(name) && !removed.contains(prefix + name)) {
                        byName.put(name, new FileEntry(name, slash >= 0, true));
                    }
                }
            }
            List<FileEntry> result = new ArrayList<>(byName.values());
            Collections.sort(result, (a, b) -> a.directory != b.directory ? (a.directory ? -1 : 1) : a.name.compareToIgnoreCase(b.name));
            return result;
        }

        public void load() {
            entries.clear();
            if (!dir.equals(rootDir)) {
                entries.add(new FileEntry("..", true, false));
            }
            entries.addAll(list(dir));
            selected.clear();
            notifyDataSetChanged();
        }

        private void changed() {
            notifyDataSetChanged();
            onSelectionChanged(selected);
        }

        public void setDirectory(String folder) {
            dir = folder;
            load();
            changed();
        }

        public Set<Integer> getSelected() {
            return selected;
        }

        /** Adds the rows shown to out and returns the folder shown. */
        public String fillEntries(List<FileEntry> out) {
            out.addAll(entries);
            return dir;
        }

        public void toggle(int position) {
            if (!selected.remove(position)) {
                selected.add(position);
            }
            changed();
        }

        /** Selects every row but ".." (all) or clears the selection. */
        public void selectAll(boolean all) {
            selected.clear();
            for (int i = 0; all && i < entries.size(); i++) {
                if (!"..".equals(entries.get(i).name)) {
                    selected.add(i);
                }
            }
            changed();
        }

        public void selectItems(List<Integer> positions) {
            selected.clear();
            selected.addAll(positions);
            changed();
        }

        /** Drops ".." from the selection before an action that must not touch it. */
        public void prepareSelection() {
            if (!entries.isEmpty() && "..".equals(entries.get(0).name) && selected.remove(0)) {
                changed();
            }
        }

        /** Deletes files and folders from disk; APK-only entries leave the list. */
        public void deleteItems(List<Integer> positions) {
            for (int pos : positions) {
                FileEntry e = entries.get(pos);
                File f = new File(dir, e.name);
                try {
                    if (!e.inApk) {
                        FileOps.deleteRecursively(f);
                    }
                } catch (IOException ex) {
                    Toast.makeText(ApkInfoActivity.this, getString(R.string.general_error, ex.getMessage()), Toast.LENGTH_SHORT).show();
                }
                removed.add(relative(f.getPath()));
            }
            load();
            changed();
        }

        /** Notes the entry being renamed; replaceEntry drops it once its copy is imported. */
        public void markRenamed(String basePath, String name, boolean inApk) {
            renamedPath = basePath + "/" + name;
            renamedInApk = inApk;
        }

        /** Writes the stream to the file at path; null when a file of that name exists already. */
        public FileEntry readEntry(String path, InputStream in) throws IOException {
            File f = new File(path);
            if (f.exists()) {
                return null;
            }
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                StreamUtils.copy(in, out);
            }
            return new FileEntry(f.getName(), false, false);
        }

        /** Replaces the entry marked renamed by the imported one, keeping its APK path in nameOverrides. */
        public void replaceEntry(String basePath, FileEntry entry) {
            if (renamedPath != null) {
                String old = relative(renamedPath);
                if (!renamedInApk) {
                    new File(renamedPath).delete();
                }
                removed.add(old);
                String apkPath = nameOverrides.remove(old);
                apkPath = apkPath != null ? apkPath : old;
                if (apkEntries.contains(apkPath)) {
                    nameOverrides.put(relative(basePath + "/" + entry.name), apkPath);
                }
                renamedPath = null;
            }
            load();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).name.equals(entry.name)) {
                    selected.add(i);
                }
            }
            changed();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView : new TextView(ApkInfoActivity.this);
            FileEntry e = entries.get(position);
            row.setPadding(24, 24, 24, 24);
            row.setCompoundDrawablePadding(24);
            row.setText(e.name);
            row.setCompoundDrawablesWithIntrinsicBounds("..".equals(e.name) ? R.drawable.round_reply_blue_24
                    : e.directory ? R.drawable.round_folder_blue_24 : R.drawable.round_insert_drive_file_24, 0, 0, 0);
            // Entries only in the APK are greyed; selected rows are tinted.
            row.setTextColor(e.inApk ? 0xFF808080 : 0xFF333333);
            row.setBackgroundColor(selected.contains(position) ? 0xFFCCE5FF : 0);
            return row;
        }
    }
}
