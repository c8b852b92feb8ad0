/*
 * Adds a resource-browser toolbar to the APK info screen: header buttons plus a bottom row of five
 * menu items (extract, replace, search, delete, detail), all routed through one shared
 * ClickHandler that dispatches on view id. Most actions read the current selection and listing
 * from fileAdapter, turn selected row indices into entries, and hand them to inherited operations
 * such as runSearch, deleteItems or extractEntries. The detail dialog finds the matching entry
 * inside apkFile, honouring nameOverrides, and offers extract, rename and copy-path actions.
 * Renaming copies the entry's bytes to a cache file, then reads them back under the new name
 * through fileAdapter.readEntry and replaceEntry.
 */
package com.ixtetix.apkeditor.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.autocomplete.AutoCompleteTextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import autocomplete.AutoCompleteAdapter;

import utils.AppPaths;
import app.clipboard.ClipboardHelper;
import utils.FileEntry;
import util.IdGenerator;

import storage.CacheDirs;
import files.EntryExtractor;
import files.StreamUtils;

public class ApkInfoExActivity extends ApkInfoActivity {

    /**
     * One listener instance is shared by every header button and every bottom menu item, so
     * onClick must tell them apart by view id alone.
     */
    public final ClickHandler clickHandler = new ClickHandler();
    /**
     * Both views are assigned in initMenu and read by onSelectionChanged, so initMenu has to run
     * before the first selection change.
     */
    public View replaceItem;
    public View detailItem;

    public class ClickHandler implements View.OnClickListener {

        /**
         * Selected rows are indices into the current listing. They are mapped to names from the
         * entries that fillEntries builds, so the listing must not change between selecting and
         * searching. An empty selection ends the search without calling runSearch.
         */
        public void performSearch(String keyword, boolean includeFiles, boolean ignoreCase) {
            Set<Integer> selected = fileAdapter.getSelected();
            if (selected.isEmpty()) {
                return;
            }

            List<FileEntry> entries = new ArrayList<>();
            // fillEntries fills the list with the rows in display order and returns the directory
            // they belong to, which becomes the search base.
            String currentDir = fileAdapter.fillEntries(entries);
            ArrayList<String> searchPaths = new ArrayList<>();
            List<Integer> indices = new ArrayList<>(selected.size());
            indices.addAll(selected);
            for (Integer index : indices) {
                searchPaths.add(entries.get(index).name);
            }

            // The last argument is the negation of ignoreCase, so it is true when the
            // case-insensitive box was left unticked.
            runSearch(keyword, currentDir, searchPaths, includeFiles, !ignoreCase);
        }

        @Override
        public void onClick(View v) {
            // The bottom menu items are compared against R.drawable constants because
            // createMenuItem sets each item's view id to its icon resource id.
            int id = v.getId();
            if (id == R.id.menu_home) {
                goHome();
            } else if (id == R.id.menu_done) {
                fileAdapter.selectAll(false);
            } else if (id == R.id.menu_select) {
                toggleSelectAll();
            } else if (id == R.id.menu_addfile) {
                addFile(0);
            } else if (id == R.id.menu_addfolder) {
                addFolder(0);
            } else if (id == R.id.imageview_text_check) {
                toggleTextCheck();
            } else if (id == R.id.imageview_insensitive_check) {
                toggleInsensitive();
            } else if (id == R.drawable.round_save_24) {
                extractSelected();
            } else if (id == R.drawable.round_content_copy_24) {
                replaceItem();
            } else if (id == R.drawable.round_search_24) {
                showSearchDialog();
            } else if (id == R.drawable.round_delete_24) {
                deleteSelected();
            } else if (id == R.drawable.round_menu_24) {
                showDetail();
            }
        }

        /**
         * Builds the dialog's view in code: a keyword field backed by the history adapter stored
         * under "res_keywords", then the case-insensitive and file-name checkboxes.
         */
        public final void showSearchDialog() {
            final Context context = ApkInfoExActivity.this;
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(R.string.search);
            builder.setMessage(R.string.pls_input_keyword);

            final AutoCompleteAdapter adapter = new AutoCompleteAdapter(context, "res_keywords");
            final LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final AutoCompleteTextView input = new AutoCompleteTextView(context);
            input.setAdapter(adapter);
            container.addView(input, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final CheckBox caseInsensitive = new CheckBox(context);
            caseInsensitive.setText(R.string.case_insensitive);
            LinearLayout.LayoutParams caseParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            caseParams.setMargins(0, 8, 0, 0);
            caseInsensitive.setLayoutParams(caseParams);
            container.addView(caseInsensitive);

            final CheckBox includeFiles = new CheckBox(context);
            includeFiles.setText(R.string.search_file_names);
            LinearLayout.LayoutParams fileParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fileParams.setMargins(0, 8, 0, 32);
            includeFiles.setLayoutParams(fileParams);
            container.addView(includeFiles);

            builder.setView(container);
            // The lambda captures the views themselves, so the checkbox states are read only when
            // OK is pressed.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onSearchConfirmed(input, context, includeFiles, caseInsensitive, dialog, which));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }

        /**
         * A keyword that is blank after trimming shows a toast and stops. The dialog still closes
         * because this is the positive button. A valid keyword is added to history before the
         * search starts.
         */
        private void onSearchConfirmed(AutoCompleteTextView input, Context context, CheckBox includeFiles, CheckBox caseInsensitive, DialogInterface dialog, int which) {
            String keyword = input.getText().toString().trim();
            if ("".equals(keyword)) {
                Toast.makeText(context, R.string.empty_input_tip, Toast.LENGTH_LONG).show();
                return;
            }
            ((AutoCompleteAdapter) input.getAdapter()).addEntry(keyword);
            performSearch(keyword, includeFiles.isChecked(), caseInsensitive.isChecked());
        }

        /**
         * The ".." parent row, when it is first, is not counted, because it is never part of a
         * full selection. Example: five rows starting with ".." give count 4; with 4 selected,
         * selectAll(false) clears them, and with 2 selected, selectAll(true) selects all.
         */
        public final void toggleSelectAll() {
            Set<Integer> selected = fileAdapter.getSelected();
            int count = fileAdapter.getCount();
            List<FileEntry> entries = new ArrayList<>(count);
            fileAdapter.fillEntries(entries);
            if ("..".equals(entries.get(0).name)) {
                count--;
            }
            fileAdapter.selectAll(selected.size() != count);
        }

        /**
         * prepareSelection runs before the selection is read. Indices are sorted ascending before
         * deleteItems, so it gets a stable order whatever order the set iterates in.
         */
        public final void deleteSelected() {
            fileAdapter.prepareSelection();
            Set<Integer> selected = fileAdapter.getSelected();
            if (selected.isEmpty()) {
                return;
            }
            List<Integer> indices = new ArrayList<>();
            indices.addAll(selected);
            Collections.sort(indices);
            fileAdapter.deleteItems(indices);
        }

        /**
         * Uses the first selected index. The menu item is enabled only when exactly one row is
         * selected, so that is the only one. A directory row is entered and a file row is opened.
         */
        public final void replaceItem() {
            Set<Integer> selected = fileAdapter.getSelected();
            if (selected.isEmpty()) {
                return;
            }
            int pos = selected.iterator().next();
            List<FileEntry> entries = new ArrayList<>();
            fileAdapter.fillEntries(entries);
            if (entries.get(pos).directory) {
                enterDirectory(pos);
            } else {
                openFileEntry(pos);
            }
        }

        // 提取选定的文件
        public final void extractSelected() {
            // Indices are sorted ascending so extractEntries sees rows in display order.
            Set<Integer> selected = fileAdapter.getSelected();
            if (selected.isEmpty()) {
                return;
            }

            List<Integer> indices = new ArrayList<>();
            indices.addAll(selected);
            Collections.sort(indices);
            extractEntries(indices);
        }

        /**
         * Resets both the adapter and the breadcrumb to rootDir so the list and the path bar stay
         * in step.
         */
        public final void goHome() {
            fileAdapter.setDirectory(rootDir);
            breadcrumb.updatePath(rootDir);
        }

        public final void showDetail() {
            Set<Integer> selected = fileAdapter.getSelected();
            if (selected.isEmpty()) {
                return;
            }
            int pos = selected.iterator().next();
            List<FileEntry> entries = new ArrayList<>();
            String basePath = fileAdapter.fillEntries(entries);
            createDetailDialog(basePath, entries.get(pos), pos).show();
        }

        /**
         * basePath must lie under rootDir, because relativePath is cut before the prefix check
         * below. Example: rootDir "/w/out", basePath "/w/out/res", name "a.xml" give fullPath
         * "/w/out/res/a.xml" and relativePath "res/a.xml". If nameOverrides maps "res/a.xml" to
         * another path, that path is the one looked up in the APK.
         */
        public final AlertDialog createDetailDialog(String basePath, final FileEntry entry, final int index) {
            final String displayName = entry.name;
            final String fullPath = basePath + "/" + entry.name;
            final String relativePath = fullPath.substring(rootDir.length() + 1);
            // Look up the entry inside the APK, honouring renamed paths
            String foundEntryPath = null;
            if (fullPath.startsWith(rootDir + "/")) {
                String entryPath = fullPath.substring(rootDir.length() + 1);
                Map<String, String> overrides = nameOverrides;
                String overridePath = overrides != null ? overrides.get(entryPath) : null;
                if (overridePath != null) {
                    entryPath = overridePath;
                }
                // The APK is opened only to test that the entry exists and is always closed in
                // finally. An open or read error is logged and leaves foundEntryPath null, which
                // the dialog shows as not available.
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(apkFile);
                    if (zipFile.getEntry(entryPath) != null) {
                        foundEntryPath = entryPath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeZip(zipFile);
                }
            }
            final String zipEntryPath = foundEntryPath;
            final LayoutInflater inflater = LayoutInflater.from(ApkInfoExActivity.this);
            final View detailView = inflater.inflate(R.layout.dialog_resfile_more, null);
            final TextInputEditText fileNameInput = detailView.findViewById(R.id.filename);
            fileNameInput.setText(displayName);
            TextView filePathView = detailView.findViewById(R.id.filepath);
            filePathView.setText(relativePath);
            TextView fileEntryView = detailView.findViewById(R.id.fileentry);
            fileEntryView.setText(zipEntryPath != null ? zipEntryPath : getString(R.string.not_available));
            Button extractButton = detailView.findViewById(R.id.btn_extract);
            // Only an entry that the APK holds can be extracted.
            if (entry.directory || zipEntryPath == null) {
                extractButton.setVisibility(View.GONE);
            } else {
                extractButton.setOnClickListener(v -> extractFile(zipEntryPath, v));
            }
            Button renameButton = detailView.findViewById(R.id.btn_rename);
            // Directories can be renamed only in direct-access mode; otherwise the rename button
            // is hidden for them.
            if (!directAccess && entry.directory) {
                renameButton.setVisibility(View.GONE);
            }
            renameButton.setOnClickListener(v -> confirmRename(fileNameInput, entry, basePath, zipEntryPath, index, v));
            
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ApkInfoExActivity.this);
            builder.setTitle(R.string.detail);
            builder.setView(detailView);
            // The neutral button copies the path relative to rootDir, not the absolute path.
            builder.setNeutralButton(R.string.copy_file_path, (d, w) -> copyPathToClipboard(relativePath, d, w));
            builder.setPositiveButton(android.R.string.ok, null);
            
            return builder.create();
        }

        private void extractFile(String entryPath, View v) {
            try {
                // Writes the entry into the "axml" folder under the work directory. A failure is
                // only logged, so the user sees no error.
                EntryExtractor.extract(apkFile, entryPath, AppPaths.workDir() + File.separator + "axml");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks run in this order: blank name, unchanged name, then an extension change, which
         * asks for confirmation first. Directories skip the extension check and rename at once.
         */
        private void confirmRename(TextInputEditText fileNameInput, FileEntry entry, String basePath, String zipEntryPath, int index, View v) {
            String newFileName = fileNameInput.getText().toString().trim();
            if (newFileName.equals("")) {
                Toast.makeText(ApkInfoExActivity.this, R.string.empty_input_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (newFileName.equals(entry.name)) {
                Toast.makeText(ApkInfoExActivity.this, R.string.no_change_detected, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!entry.directory && hasExtensionChanged(entry.name, newFileName)) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ApkInfoExActivity.this);
                builder.setMessage(R.string.extension_changed_tip);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> renameEntryOnConfirm(basePath, entry, zipEntryPath, newFileName, index, dialog, which));
                builder.setNegativeButton(R.string.no, null);
                builder.show();
            } else {
                renameEntry(basePath, entry, zipEntryPath, newFileName, index);
            }
        }

        /**
         * The clipboard text and the toast both use the relative path, so the message shows
         * exactly what was copied.
         */
        private void copyPathToClipboard(String relativePath, DialogInterface d, int w) {
            ClipboardHelper.copy(ApkInfoExActivity.this, relativePath);
            Toast.makeText(ApkInfoExActivity.this, 
                    String.format(ApkInfoExActivity.this.getString(R.string.copied_to_clipboard), relativePath), 
                    Toast.LENGTH_SHORT).show();
        }

        public final void closeZip(ZipFile zipFile) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The comparison includes the dot and is case-sensitive. "a.xml" to "b.xml" gives false,
         * "a.xml" to "a.png" or to "a" gives true, and ".XML" against ".xml" counts as a change. A
         * name with no dot never counts as changed: "README" to "x.txt" gives false.
         */
        public boolean hasExtensionChanged(String originalName, String newName) {
            int originalDotIndex = originalName.lastIndexOf('.');
            if (originalDotIndex == -1) {
                return false;
            }
            String originalExt = originalName.substring(originalDotIndex);
            int newDotIndex = newName.lastIndexOf('.');
            if (newDotIndex == -1) {
                return true;
            }
            return !originalExt.equals(newName.substring(newDotIndex));
        }

        /**
         * In direct-access mode the file is renamed on disk and nothing else happens; the renameTo
         * result is ignored and the adapter is not touched. Otherwise the source is the file on
         * disk for entries not in the APK and not special, and the APK entry at zipEntryPath for
         * all others.
         */
        public void renameEntry(String basePath, FileEntry entry, String zipEntryPath, String newFileName, int index) {
            if (directAccess) {
                File originalFile = new File(basePath + "/" + entry.name);
                File newFile = new File(basePath + "/" + newFileName);
                originalFile.renameTo(newFile);
                return;
            }
            boolean isFileEntry = !entry.inApk && !isSpecialEntry(entry.name);
            InputStream inputStream = null;
            ZipFile zipFile = null;
            FileOutputStream fos = null;
            String tempFilePath;
            try {
                if (isFileEntry) {
                    inputStream = new FileInputStream(basePath + "/" + entry.name);
                } else {
                    zipFile = new ZipFile(apkFile);
                    // A null zipEntryPath makes ZipFile.getEntry throw NullPointerException, which
                    // the catch below turns into the failure toast.
                    inputStream = zipFile.getInputStream(zipFile.getEntry(zipEntryPath));
                }
                // The temporary name is the cache directory string joined directly to a
                // six-character generated id.
                tempFilePath = CacheDirs.get(ApkInfoExActivity.this) + IdGenerator.generate(6);
                fos = new FileOutputStream(tempFilePath);
                StreamUtils.copy(inputStream, fos);
            } catch (Exception e) {
                Toast.makeText(ApkInfoExActivity.this, R.string.str_rename_failed, Toast.LENGTH_SHORT).show();
                return;
            } finally {
                // The finally block runs on both the success path and the early return, closing
                // the output, then the input, then the zip.
                closeQuietly(fos);
                closeQuietly(inputStream);
                closeZip(zipFile);
            }
            // The old name is marked renamed and its row reselected before the copy is imported
            // under the new name into the same directory.
            fileAdapter.markRenamed(basePath, entry.name, entry.inApk);
            List<Integer> selectionList = new ArrayList<>();
            selectionList.add(index);
            fileAdapter.selectItems(selectionList);
            importRenamedFile(basePath, basePath + "/" + newFileName, tempFilePath);
        }

        /**
         * Null-safe close; an IOException is logged and swallowed so cleanup never throws.
         */
        public final void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Adapts the dialog-button listener signature to renameEntry; the dialog and button
         * arguments are unused.
         */
        private void renameEntryOnConfirm(String basePath, FileEntry entry, String zipEntryPath, String newFileName, int index, DialogInterface dialog, int which) {
            renameEntry(basePath, entry, zipEntryPath, newFileName, index);
        }

        /**
         * entryName is the full new path. When readEntry returns null, nothing is replaced and no
         * toast is shown. Read or replace errors show the failure toast.
         */
        public final void importRenamedFile(String basePath, String entryName, String tempFilePath) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(tempFilePath);
                FileEntry importedEntry = fileAdapter.readEntry(entryName, inputStream);
                if (importedEntry != null) {
                    fileAdapter.replaceEntry(basePath, importedEntry);
                    Toast.makeText(ApkInfoExActivity.this, R.string.file_renamed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ApkInfoExActivity.this, R.string.str_rename_failed, Toast.LENGTH_SHORT).show();
            } finally {
                closeQuietly(inputStream);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onCreate(Bundle savedInstanceState) {
        // initMenu looks up views by id, so it runs only after the superclass setup.
        super.onCreate(savedInstanceState);
        initMenu();
    }

    @Override
    public void onSelectionChanged(Set<Integer> selected) {
        super.onSelectionChanged(selected);
        // Replace and detail act on a single row, so they are enabled only for exactly one
        // selection; zero or several rows disable both.
        if (selected.size() == 1) {
            setMenuItemEnabled(replaceItem, true);
            setMenuItemEnabled(detailItem, true);
        } else {
            setMenuItemEnabled(replaceItem, false);
            setMenuItemEnabled(detailItem, false);
        }
    }

    /**
     * 初始化菜单
     */
    public final void initMenu() {
        // Header buttons come from the layout; the five bottom items are built in code below.
        ImageButton menuHome = findViewById(R.id.menu_home);
        ImageButton menuDone = findViewById(R.id.menu_done);
        ImageButton menuSelect = findViewById(R.id.menu_select);
        ImageButton menuAddFile = findViewById(R.id.menu_addfile);
        ImageButton menuAddFolder = findViewById(R.id.menu_addfolder);
        ImageButton menuCheck = findViewById(R.id.imageview_text_check);
        ImageButton menuInsensitive = findViewById(R.id.imageview_insensitive_check);
        menuHome.setOnClickListener(clickHandler);
        menuDone.setOnClickListener(clickHandler);
        menuSelect.setOnClickListener(clickHandler);
        menuAddFile.setOnClickListener(clickHandler);
        menuAddFolder.setOnClickListener(clickHandler);
        menuCheck.setOnClickListener(clickHandler);
        menuInsensitive.setOnClickListener(clickHandler);

        LinearLayout resLayout = findViewById(R.id.res_menu_layout);
        View save = createMenuItem(R.drawable.round_save_24, R.string.extract);
        replaceItem = createMenuItem(R.drawable.round_content_copy_24, R.string.replace);
        View search = createMenuItem(R.drawable.round_search_24, R.string.search);
        View delete = createMenuItem(R.drawable.round_delete_24, R.string.delete);
        detailItem = createMenuItem(R.drawable.round_menu_24, R.string.detail);
        // Weight 1 with full width shares the row equally among the five items. A one-pixel
        // divider sits between each neighbouring pair.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0F);
        resLayout.addView(save, params);
        resLayout.addView(createDivider());
        resLayout.addView(replaceItem, params);
        resLayout.addView(createDivider());
        resLayout.addView(search, params);
        resLayout.addView(createDivider());
        resLayout.addView(delete, params);
        resLayout.addView(createDivider());
        resLayout.addView(detailItem, params);
    }

    @SuppressLint("InflateParams")
    public final View createMenuItem(int iconRes, int titleRes) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_res_menu, null);

        ImageView icon = view.findViewById(R.id.menu_icon);
        icon.setImageResource(iconRes);

        TextView text = view.findViewById(R.id.menu_title);
        text.setText(titleRes);

        view.setId(iconRes);
        view.setOnClickListener(clickHandler);

        return view;
    }

    public final View createDivider() {
        View v = new View(this);
        // One pixel wide and as tall as the parent row.
        v.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(0xFFE3E3E3);
        return v;
    }

    /**
     * Disabled items get a faded icon (alpha 80 of 255) and grey text. setClickable and setEnabled
     * make the item ignore taps, so handlers such as showDetail can expect a single selection.
     */
    public final void setMenuItemEnabled(View menuItem, boolean enabled) {
        ImageView imageView = menuItem.findViewById(R.id.menu_icon);
        TextView textView = menuItem.findViewById(R.id.menu_title);

        if (enabled) {
            imageView.getDrawable().setAlpha(255);
            textView.setEnabled(true);
            textView.setTextColor(0xFF333333);
        } else {
            imageView.getDrawable().setAlpha(80);
            textView.setEnabled(false);
            textView.setTextColor(0xFF808080);
        }

        menuItem.setClickable(enabled);
        menuItem.setEnabled(enabled);
    }

    /**
     * Flips the shared textCheck flag and shows the blue icon while it is on.
     */
    public void toggleTextCheck() {
        textCheck = !textCheck;
        textCheckIcon.setImageResource(textCheck
                ? R.drawable.round_feed_blue_24
                : R.drawable.round_feed_24);
    }

    /**
     * Flips the shared insensitive flag and shows the blue icon while it is on.
     */
    public void toggleInsensitive() {
        insensitive = !insensitive;
        insensitiveIcon.setImageResource(insensitive
                ? R.drawable.round_text_format_blue_24
                : R.drawable.round_text_format_24);
    }

}
