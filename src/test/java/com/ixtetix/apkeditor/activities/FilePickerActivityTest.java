/*
 * Tests FilePickerActivity on a fixture under the CacheDirs root: folders A, d and b (holding
 * inner.txt and Zip.apk) and files c.txt, other.apk and z.apk. open builds the activity and takes
 * its FileListAdapter; names reads adapter.entries, and row binds a fresh view holder for a
 * position so that icons, details and clicks can be checked without a RecyclerView layout pass.
 * The tests cover order and navigation, the chooser that opens an APK, the APK search through
 * ApkSearchActivity, and pick mode returning a path.
 */
package com.ixtetix.apkeditor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.se.SimpleEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.filepicker.FileListAdapter;
import files.FileEntry;
import storage.CacheDirs;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    private String root;
    private FilePickerActivity activity;
    private FileListAdapter adapter;

    /**
     * Writes n zero bytes; the sizes matter only for c.txt's size text and for making the .apk
     * files not valid archives.
     */
    private static void write(File f, int n) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[n]);
        }
    }

    @Before
    public void setUp() throws IOException {
        root = CacheDirs.getRootDirectory();
        new File(root, "A").mkdirs();
        new File(root, "d").mkdirs();
        write(new File(root, "b/inner.txt"), 3);
        write(new File(root, "b/Zip.apk"), 4);
        write(new File(root, "c.txt"), 1500);
        write(new File(root, "other.apk"), 2);
        write(new File(root, "z.apk"), 2);
    }

    private void open(Intent intent) {
        // setup() runs the activity through create, start and resume before its list is read.
        activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        adapter = (FileListAdapter) ((RecyclerView) activity.findViewById(R.id.file_list)).getAdapter();
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (FileEntry e : adapter.entries) {
            names.add(e.name);
        }
        return String.join(",", names);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.file_list);
        // Creating and binding a holder by hand gives a new view for every call, with the
        // adapter's click handling attached.
        FileListAdapter.FileViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private int iconRes(int position) {
        ImageView icon = row(position).findViewById(R.id.file_icon);
        // The resource id the icon drawable was loaded from, which a drawable built from an APK
        // would not share with the placeholder.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private int indexOf(String name) {
        for (int i = 0; i < adapter.entries.size(); i++) {
            if (adapter.entries.get(i).name.equals(name)) return i;
        }
        // -1 when no entry has that name.
        return -1;
    }

    @Test
    public void browsesFromTheRoot() throws IOException {
        // The build's resource APK is a real archive with a manifest: its row shows the app icon.
        Files.copy(new File("target/resources.ap_").toPath(), new File(root, "real.apk").toPath());
        open(new Intent());
        // Folders first, with uppercase A before lowercase b, then files by name.
        assertEquals("A,b,d,c.txt,other.apk,real.apk,z.apk", names());
        int placeholder = R.drawable.round_insert_drive_file_24;
        // z.apk is two zero bytes, not an archive, so it keeps the placeholder icon.
        assertEquals(placeholder, iconRes(indexOf("z.apk")));
        assertNotEquals(placeholder, iconRes(indexOf("real.apk")));
        // Row 3 is c.txt, whose detail is its formatted size; row 0 is folder A, whose detail is
        // hidden.
        TextView detail = row(3).findViewById(R.id.detail1);
        assertEquals(Formatter.formatFileSize(activity, 1500), detail.getText().toString());
        assertEquals(View.GONE, row(0).findViewById(R.id.detail1).getVisibility());
        // Row 1 is b; inside it ".." is listed first.
        row(1).performClick();
        assertEquals("..,inner.txt,Zip.apk", names());
        // Navigating to a file lists ".." and that file under its path relative to root.
        adapter.navigateTo(root + "/b/inner.txt");
        assertEquals("..,b/inner.txt", names());
        // After tapping the file row, the adapter's current directory is the file path, and each
        // ".." tap then climbs one level.
        row(1).performClick();
        assertEquals(root + "/b/inner.txt", adapter.currentDirectory);
        row(0).performClick();
        assertEquals(root + "/b", adapter.currentDirectory);
        row(0).performClick();
        assertEquals(root, adapter.currentDirectory);
        // Navigating above the root lists the root again.
        adapter.navigateTo(new File(root).getParent());
        assertEquals("A,b,d,c.txt,other.apk,real.apk,z.apk", names());
        // In browse mode a tap on a plain file such as c.txt shows no dialog.
        row(3).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void apkTapOpensTheChosenEditor() {
        open(new Intent());
        // Chooser items 0 to 3 start these editors with apkPath; item 4 starts nothing.
        Class<?>[] expected = {UserAppActivity.class, SimpleEditActivity.class, CommonEditActivity.class,
                AxmlEditActivity.class, null};
        for (int i = 0; i < expected.length; i++) {
            row(indexOf("z.apk")).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, i, i);
            // Runs the posted work that starts the chosen activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (expected[i] == null) {
                assertNull(next);
            } else {
                assertEquals(expected[i].getName(), next.getComponent().getClassName());
                assertEquals(root + "/z.apk", next.getStringExtra("apkPath"));
            }
        }
    }

    @Test
    public void searchListsMatchingApks() throws InterruptedException {
        // z matches z.apk and b/Zip.apk, so matching ignores case and searches subfolders; the
        // empty keyword finds all three APKs and adds no quoted keyword to the title.
        assertEquals("2 files found: \"z\"", search("z"));
        assertEquals("3 files found", search(""));
        ListView list = searchActivity.findViewById(R.id.listview_apkfiles);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Tapping a result shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The ApkSearchActivity of the last search call, kept for assertions after search returns.
     */
    private ApkSearchActivity searchActivity;

    /**
     * Each call opens a new picker, enters the keyword in the search dialog, checks that the
     * started ApkSearchActivity gets the root as Path, starts it, and polls up to 100 times at 20
     * ms until its searching layout is gone.
     */
    private String search(String keyword) throws InterruptedException {
        open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(keyword);
        // The positive button starts ApkSearchActivity, and the idle lets any posted start run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApkSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(root, intent.getStringExtra("Path"));
        searchActivity = Robolectric.buildActivity(ApkSearchActivity.class, intent).setup().get();
        View searching = searchActivity.findViewById(R.id.searching_layout);
        for (int i = 0; i < 100 && searching.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, searching.getVisibility());
        return ((TextView) searchActivity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pickModeReturnsThePath() {
        // In pick mode a file tap returns its absolute path with RESULT_OK and finishes the
        // picker, with no chooser.
        open(new Intent().putExtra("pickFile", true));
        row(indexOf("c.txt")).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root + "/c.txt", shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertTrue(activity.isFinishing());
    }
}
