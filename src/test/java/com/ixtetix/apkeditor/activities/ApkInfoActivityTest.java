/*
 * Robolectric tests of ApkInfoExActivity, a browser for project "p" that merges a decode folder
 * with the entries of its APK. setUp writes the folder and a four-entry APK, registers the project
 * as a file under the .projects cache folder, and starts the activity with the projectName extra.
 * Helpers read the listed names from fileAdapter, tap rows by name, long-click rows to select
 * them, and click views, then run the main looper so posted work is done before assertions.
 * Dialog, toast and results helpers read what Robolectric last showed, and results waits for the
 * dialogs that background searches open.
 */
package com.ixtetix.apkeditor.activities;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.autocomplete.AutoCompleteTextView;
import com.ixtetix.common.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import autocomplete.AutoCompleteAdapter;
import storage.CacheDirs;
import utils.AppPaths;
import utils.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoActivityTest {
    ApkInfoExActivity a;
    /**
     * The decode folder; files written here are listed together with the APK's entries.
     */
    File root;

    /** Project "p": decode folder dec/ (manifest, res/values/strings.xml, assets/a.txt) and an APK of four entries. */
    @Before
    public void setUp() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        root = new File(c.getFilesDir(), "dec");
        write(new File(root, "AndroidManifest.xml"), "<manifest/>");
        write(new File(root, "res/values/strings.xml"), "<resources/>");
        write(new File(root, "assets/a.txt"), "hello key");
        File apk = new File(c.getFilesDir(), "t.apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            // AndroidManifest.xml is in both sources, lib and classes.dex are only in the APK, and
            // assets/b.txt is only in the APK while assets/a.txt is only in the folder, so the
            // listing has to merge the two.
            for (String n : new String[]{"AndroidManifest.xml", "classes.dex", "lib/x86/libx.so", "assets/b.txt"}) {
                z.putNextEntry(new ZipEntry(n));
                // Every APK entry holds uppercase KEY while a.txt holds lowercase "hello key",
                // which lets the search tests tell matches that ignore case from exact ones.
                z.write("KEY".getBytes());
            }
        }
        // The project file holds the APK path and then the decode folder, one per line; its file
        // name p must equal the projectName extra and is the first part of each breadcrumb.
        write(new File(CacheDirs.makeDir(c, ".projects") + "p"), apk + "\n" + root + "\n");
        a = Robolectric.buildActivity(ApkInfoExActivity.class,
                new Intent(c, ApkInfoExActivity.class).putExtra("projectName", "p")).setup().get();
    }

    /** The intent with which the project's file browser opens the file at rel (written with content). */
    static Intent openFromBrowser(String rel, String content) throws Exception {
        // The method is static so that other test classes can call it, and it has no JUnit runner
        // around it, so setUp is called by hand on a new instance.
        ApkInfoActivityTest browser = new ApkInfoActivityTest();
        browser.setUp();
        write(new File(browser.root, rel), content);
        // Shows the folder that holds the file so its row exists, then opens that row by its index
        // among the listed names.
        browser.a.fileAdapter.setDirectory(new File(browser.root, rel).getParent());
        browser.a.openFileEntry(browser.rows().indexOf(new File(rel).getName()));
        // Null when opening the file started no activity.
        return shadowOf(browser.a).getNextStartedActivity();
    }

    static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes());
    }

    /**
     * Runs every task queued on the main looper, such as posted list refreshes and dialog updates.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Names in adapter order, including ".." when it is listed.
     */
    List<String> rows() {
        List<FileEntry> l = new ArrayList<>();
        a.fileAdapter.fillEntries(l);
        List<String> names = new ArrayList<>();
        for (FileEntry e : l) names.add(e.name);
        return names;
    }

    void tap(String name) {
        // indexOf gives -1 for a name that is not listed, and that value is passed to the click
        // unchanged.
        int p = rows().indexOf(name);
        ((ListView) a.findViewById(R.id.file_list)).performItemClick(null, p, p);
    }

    void sel(String... names) {
        ListView l = a.findViewById(R.id.file_list);
        // Calls the long-click listener once per name, with the position looked up again each
        // time.
        for (String n : names) l.getOnItemLongClickListener().onItemLongClick(l, null, rows().indexOf(n), 0);
    }

    /**
     * Views are found by id, and the toolbar actions use drawable resource ids as their view ids.
     */
    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    String crumb() {
        return ((TextView) a.findViewById(R.id.breadcrumb)).getText().toString();
    }

    /**
     * The latest dialog Robolectric recorded, cast to the androidx AlertDialog.
     */
    static AlertDialog dlg() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The items of the result dialog that a background search shows. */
    static List<String> results(AlertDialog before) throws Exception {
        // Polls up to 200 times at 10 ms, about two seconds, until a dialog other than before
        // appears; on timeout it reads whatever dialog is latest.
        for (int i = 0; i < 200 && dlg() == before; i++) {
            Thread.sleep(10);
            idle();
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dlg().getListView().getCount(); i++) items.add((String) dlg().getListView().getItemAtPosition(i));
        return items;
    }

    /**
     * Depth-first search that returns v itself when it matches, otherwise the first matching
     * descendant, or null.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void browse() {
        // At the root, folders come first and then files: assets and res are in both sources or
        // the folder only, lib is only in the APK.
        assertEquals(Arrays.asList("assets", "lib", "res", "AndroidManifest.xml", "classes.dex"), rows());
        tap("assets");
        // Inside a folder ".." comes first; a.txt comes from the folder and b.txt from the APK.
        assertEquals(Arrays.asList("..", "a.txt", "b.txt"), rows());
        assertEquals("p/assets", crumb());
        tap("..");
        assertEquals("p/", crumb());
        tap("res");
        tap("values");
        assertEquals("p/res/values", crumb());
        // menu_home goes back to the root from any depth.
        click(R.id.menu_home);
        assertEquals(5, rows().size());
        assertEquals("p/", crumb());
    }

    @Test
    public void select() {
        // With nothing selected, replace starts out disabled.
        assertFalse(a.replaceItem.isEnabled());
        tap("classes.dex");
        // A single tapped file enables replace and detail; once lib is also selected, two entries
        // are selected and both are disabled.
        assertTrue(a.replaceItem.isEnabled() && a.detailItem.isEnabled());
        sel("lib");
        assertFalse(a.replaceItem.isEnabled() || a.detailItem.isEnabled());
        // menu_select selects all five root rows, and a second click clears the selection.
        click(R.id.menu_select);
        assertEquals(5, a.fileAdapter.getSelected().size());
        click(R.id.menu_select);
        assertTrue(a.fileAdapter.getSelected().isEmpty());
        tap("assets");
        click(R.id.menu_select);
        // In a subfolder, select-all gives positions 1 and 2: the ".." row at 0 is left out.
        assertEquals("[1, 2]", a.fileAdapter.getSelected().toString());
        click(R.id.menu_done);
        assertTrue(a.fileAdapter.getSelected().isEmpty());
    }

    @Test
    public void extract() throws Exception {
        // Selects every root entry except res.
        sel("assets", "lib", "AndroidManifest.xml", "classes.dex");
        click(R.drawable.round_save_24);
        // Output goes to the work folder under the project name.
        String out = AppPaths.workDir() + "/p";
        assertEquals(a.getString(R.string.extracted_to, out), toast());
        // libx.so exists only in the APK, so it is extracted with the APK content, but the
        // manifest is in both and the folder's version wins.
        assertEquals("KEY", new String(Files.readAllBytes(new File(out, "lib/x86/libx.so").toPath())));
        assertEquals("<manifest/>", new String(Files.readAllBytes(new File(out, "AndroidManifest.xml").toPath())));
        assertTrue(new File(out, "classes.dex").isFile());
        // A selected folder extracts files from both sources.
        assertTrue(new File(out, "assets/a.txt").isFile() && new File(out, "assets/b.txt").isFile());
    }

    @Test
    public void delete() {
        sel("assets", "classes.dex");
        click(R.drawable.round_delete_24);
        // Deleting assets removes its row though assets/b.txt is still in the APK, and
        // classes.dex, which is only in the APK, goes too.
        assertEquals(Arrays.asList("lib", "res", "AndroidManifest.xml"), rows());
        assertFalse(new File(root, "assets").exists());
        tap("res");
        // ".." is selected along with values, yet afterwards ".." is still listed while values is
        // gone from the folder.
        sel("..", "values");
        click(R.drawable.round_delete_24);
        assertEquals(Arrays.asList(".."), rows());
        assertFalse(new File(root, "res/values").exists());
    }

    @Test
    public void search() throws Exception {
        sel("assets", "res");
        click(R.drawable.round_search_24);
        // With an empty keyword the search does not start and a tip is shown.
        press(dlg(), BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.empty_input_tip), toast());
        click(R.drawable.round_search_24);
        AlertDialog d = dlg();
        // The keyword has spaces around it, and the first checkbox in the dialog is checked before
        // the search.
        find(d.getWindow().getDecorView(), AutoCompleteTextView.class).setText(" KEY ");
        find(d.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        press(d, BUTTON_POSITIVE);
        // Both a.txt (lowercase key) and b.txt (KEY) match, and results are paths relative to the
        // project root; strings.xml under the selected res does not match.
        assertEquals(Arrays.asList("assets/a.txt", "assets/b.txt"), results(d));
        // The keyword is saved trimmed in the res_keywords history.
        assertEquals("KEY", App.getPreferences().getString("res_keywords", ""));
        // The history: newest first, no duplicates, 32 at most, filtered ignoring case.
        AutoCompleteAdapter h = new AutoCompleteAdapter(a, "res_keywords");
        // Forty entries keep only the newest 32, k39 down to k8; adding k35 again moves it to the
        // front, so after reloading the order begins k35, k39, k38.
        for (int i = 0; i < 40; i++) h.addEntry("k" + i);
        h.addEntry("k35");
        h = new AutoCompleteAdapter(a, "res_keywords");
        assertEquals(32, h.items.length);
        assertEquals("k35 k39 k38", h.items[0] + " " + h.items[1] + " " + h.items[2]);
        // K3 matches ignoring case k30 to k39, ten items, while k3 itself was already dropped by
        // the 32 limit.
        h.getFilter().filter("K3");
        // Filtering runs in the background, so the count is polled.
        for (int i = 0; i < 200 && h.getCount() != 10; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(10, h.getCount());
    }

    @Test
    public void toolbarToggles() throws Exception {
        EditText s = a.findViewById(R.id.search_keyword);
        s.setText("A.TX");
        // Searches from the toolbar box with the default toggles; results(null) waits for the
        // first dialog.
        s.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(), results(null));
        click(R.id.imageview_text_check);
        click(R.id.imageview_insensitive_check);
        // getCreatedFromResId shows which drawable each toggle icon now uses, here the blue ones.
        assertEquals(R.drawable.round_feed_blue_24, shadowOf(a.textCheckIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.round_text_format_blue_24, shadowOf(a.insensitiveIcon.getDrawable()).getCreatedFromResId());
        AlertDialog before = dlg();
        s.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With both toggles changed, the same keyword now finds assets/a.txt.
        assertEquals(Arrays.asList("assets/a.txt"), results(before));
    }

    @Test
    public void detail() throws Exception {
        // Opens lib and then x86 and taps libx.so, which exists only in the APK.
        tap("lib");
        tap("x86");
        tap("libx.so");
        click(R.drawable.round_menu_24);
        AlertDialog d = dlg();
        // The path and the APK entry both read lib/x86/libx.so.
        assertEquals("lib/x86/libx.so", ((TextView) d.findViewById(R.id.filepath)).getText().toString());
        assertEquals("lib/x86/libx.so", ((TextView) d.findViewById(R.id.fileentry)).getText().toString());
        // Extracts the file into the axml work folder under its base name.
        d.findViewById(R.id.btn_extract).performClick();
        assertTrue(new File(AppPaths.workDir() + "/axml/libx.so").isFile());
        // The neutral button copies the path to the clipboard and shows a toast.
        press(d, BUTTON_NEUTRAL);
        assertEquals(a.getString(R.string.copied_to_clipboard, "lib/x86/libx.so"), toast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lib/x86/libx.so", cm.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.drawable.round_menu_24);
        d = dlg();
        EditText name = d.findViewById(R.id.filename);
        View rename = d.findViewById(R.id.btn_rename);
        // A blank name gives the empty-input tip, the same name gives no-change, and a new name
        // asks for confirmation before renaming.
        name.setText(" ");
        rename.performClick();
        assertEquals(a.getString(R.string.empty_input_tip), toast());
        name.setText("libx.so");
        rename.performClick();
        assertEquals(a.getString(R.string.no_change_detected), toast());
        name.setText("c.dat");
        rename.performClick();
        press(dlg(), BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.file_renamed), toast());
        assertEquals(Arrays.asList("..", "c.dat"), rows());
        // Renaming an APK-only entry writes a file with the APK content into the decode folder.
        assertEquals("KEY", new String(Files.readAllBytes(new File(root, "lib/x86/c.dat").toPath())));
        click(R.drawable.round_menu_24);
        // The renamed file's detail still names the APK entry it came from.
        assertEquals("lib/x86/libx.so", ((TextView) dlg().findViewById(R.id.fileentry)).getText().toString());
    }

    @Test
    public void addFileAndFolder() throws Exception {
        tap("lib");
        // Adding a file starts FilePickerActivity in pick mode, and the path it returns is copied
        // into the folder shown, here lib.
        click(R.id.menu_addfile);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("pickFile", false));
        File f = new File(a.getFilesDir(), "new.txt");
        write(f, "x");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filePath", f.getPath()));
        assertTrue(new File(root, "lib/new.txt").isFile());
        click(R.id.menu_addfolder);
        // The folder name is typed into the first EditText of the dialog.
        find(dlg().getWindow().getDecorView(), EditText.class).setText("dir");
        press(dlg(), BUTTON_POSITIVE);
        assertTrue(new File(root, "lib/dir").isDirectory());
        // The new folder dir is listed before x86 because entries are sorted within folders, and
        // new.txt comes after the folders.
        assertEquals(Arrays.asList("..", "dir", "x86", "new.txt"), rows());
    }

    @Test
    public void replace() {
        sel("res");
        // With a folder selected, this action opens the folder instead of starting an editor.
        click(R.drawable.round_content_copy_24);
        assertEquals("p/res", crumb());
        tap("values");
        tap("strings.xml");
        click(R.drawable.round_content_copy_24);
        // strings.xml opens in StringsEditActivity with its absolute path in the filePath extra.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StringsEditActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(root + "/res/values/strings.xml", i.getStringExtra("filePath"));
        click(R.id.menu_home);
        tap("AndroidManifest.xml");
        click(R.drawable.round_content_copy_24);
        assertEquals(ManifestEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clears the selection so that the classes.dex tap leaves it as the only selected entry.
        click(R.id.menu_done);
        tap("classes.dex");
        click(R.drawable.round_content_copy_24);
        // No editor exists for classes.dex: a not-available toast is shown and no activity is
        // started.
        assertEquals(a.getString(R.string.not_available), toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
