/*
 * Exercises the manifest editor on a small fixed manifest: collapsing sections, editing lines
 * through dialogs, adding attributes and deleting a section, then checking the file written back.
 * open() must run first in each test, because it sets the file and list fields that the other
 * helpers read. latest() and ok() idle the main looper so that dialogs shown or dismissed by
 * posted work are in place before the next step.
 */
package com.ixtetix.apkeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixtetix.apk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ManifestEditActivityTest {
    /**
     * Thirteen lines, each shown as one list row. Row 3 is the .Main activity, rows 4 to 7 are its
     * intent filter, row 8 is its closing tag and rows 9 and 10 are the .Other activity.
     */
    private static final String MANIFEST = "<?xml version=\"1.0\"?>\n"
            + "<manifest package=\"a.b\">\n"
            + "\t<application android:label=\"A = B\">\n"
            + "\t\t<activity android:name=\".Main\">\n"
            + "\t\t\t<intent-filter>\n"
            + "\t\t\t\t<action android:name=\"android.intent.action.MAIN\" />\n"
            + "\t\t\t\t<category android:name=\"android.intent.category.LAUNCHER\"/>\n"
            + "\t\t\t</intent-filter>\n"
            + "\t\t</activity>\n"
            + "\t\t<activity android:name=\".Other\">\n"
            + "\t\t</activity>\n"
            + "\t</application>\n"
            + "</manifest>\n";
    private File file;
    private ListView list;

    private void open() throws Exception {
        // The helper's intent names the file holding MANIFEST in its filePath extra; saved() reads
        // that same file back.
        Intent intent = ApkInfoActivityTest.openFromBrowser("AndroidManifest.xml", MANIFEST);
        file = new File(intent.getStringExtra("filePath"));
        Activity activity = Robolectric.buildActivity(ManifestEditActivity.class, intent).setup().get();
        // The editor's list is reached as the first child of the content view, not by an id.
        list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chevronCollapsesAndExpandsSection() throws Exception {
        open();
        assertEquals(13, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        row.findViewById(R.id.collapse_icon).performClick();
        // Collapsing row 3 hides rows 4 to 8, so 13 minus 5 leaves 8; a second click restores all
        // 13.
        assertEquals(8, list.getAdapter().getCount());
        row.findViewById(R.id.collapse_icon).performClick();
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void tapEditsLineAndAddsAttribute() throws Exception {
        open();
        list.performItemClick(null, 9, 9);
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.string_value)).setText(".Renamed");

        // The hidden image opens an add-attribute dialog, and accepting it with the key still
        // empty is refused with a toast.
        dialog.findViewById(R.id.hidden_image).performClick();
        ok(latest());
        assertEquals("The key cannot be empty", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.hidden_image).performClick();
        AlertDialog add = latest();
        ((EditText) add.findViewById(R.id.key)).setText("android:exported");
        ((EditText) add.findViewById(R.id.value)).setText("true");
        ok(add);
        // The attribute dialog is confirmed before the outer edit dialog. The saved line then
        // shows the new name followed by the added attribute.
        ok(dialog);
        assertTrue(saved().contains("\n<activity android:name=\".Renamed\" android:exported=\"true\">\n"));

        // Row 4 is the intent filter, which has no attributes; its dialog still offers the
        // add-attribute image, and its negative button reads OK.
        list.performItemClick(null, 4, 4);
        AlertDialog plain = latest();
        assertEquals("OK", plain.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        plain.findViewById(R.id.hidden_image).performClick();
        add = latest();
        ((EditText) add.findViewById(R.id.key)).setText("android:priority");
        ((EditText) add.findViewById(R.id.value)).setText("1");
        ok(add);
        ok(plain);
        assertTrue(saved().contains("\n<intent-filter android:priority=\"1\">\n"));
    }

    @Test
    public void saveKeepsValuesWithSpacesAndTheAttributeBeforeSlash() throws Exception {
        open();
        list.performItemClick(null, 2, 2);
        // Confirming unchanged rows rewrites them. The label keeps the spaces around its equals
        // sign, and the self-closing category tag is written back with a space before the slash.
        ok(latest());
        assertTrue(saved().contains("\n<application android:label=\"A = B\">\n"));
        list.performItemClick(null, 6, 6);
        ok(latest());
        assertTrue(saved().contains("\n<category android:name=\"android.intent.category.LAUNCHER\" />\n"));
    }

    private void longPressDelete(int position) {
        // Calls the long-press listener directly, then picks the first entry of the menu dialog it
        // shows, which acts as delete here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        latest().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeletesSectionUnlessProtected() throws Exception {
        open();
        // Deleting row 9 removes the .Other activity and its closing row: 13 minus 2 is 11, and
        // the name is gone from the file.
        longPressDelete(9);
        assertEquals(11, list.getAdapter().getCount());
        String text = saved();
        assertFalse(text.contains("Other"));

        String refused = list.getContext().getString(R.string.section_undeletable);
        // These rows are the manifest, the application, the .Main activity and its closing tag,
        // and the intent filter with its action and category. The toast is reset before each
        // attempt, so each refusal is checked on its own. The file must stay exactly as it was
        // after the first delete.
        for (int position : new int[] { 1, 2, 3, 8, 4, 5, 6 }) {
            ShadowToast.reset();
            longPressDelete(position);
            assertEquals("line " + position, refused, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(text, saved());
    }
}
