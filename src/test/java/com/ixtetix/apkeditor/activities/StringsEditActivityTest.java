/*
 * Opens a three-entry strings file in the strings editor and checks that rows show names and
 * unescaped values. It then taps the third row's value to get its edit dialog, copies the name to
 * the clipboard and saves a value containing markup characters. The saved file is compared whole,
 * so every line before the edited value must be written back unchanged.
 */
package com.ixtetix.apkeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ixtetix.apk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StringsEditActivityTest {

    @Test
    public void tapEditsValueAndCopiesName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // head holds everything before the value of the third entry, hello, so it can prefix both
        // the input file and the expected output.
        String head = "<?xml version=\"1.0\"?>\n<resources>\n"
                + "    <string name=\"title\">Tom &amp; Jerry</string>\n"
                + "    <string name=\"empty\" />\n"
                + "    <string name=\"hello\" formatted=\"false\">";
        Intent intent = ApkInfoActivityTest.openFromBrowser("res/values/strings.xml", head + "Hello</string>\n</resources>\n");
        File file = new File(intent.getStringExtra("filePath"));
        StringsEditActivity activity = Robolectric.buildActivity(StringsEditActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        View row = list.getChildAt(0);
        assertEquals("title", ((TextInputLayout) row.findViewById(R.id.string_name)).getHint().toString());
        // The name appears as the field hint, and the value appears with the amp entity already
        // decoded.
        assertEquals("Tom & Jerry", ((EditText) row.findViewById(R.id.string_value)).getText().toString());

        View third = list.getChildAt(2); // a tap on its value field
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // A raw down-and-up pair, 100 pixels in and 40 below the third row's top, is sent
            // through the list so the tap reaches whichever child lies under that point.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, third.getTop() + 40, 0));
        }
        // Idling for a second lets any delayed tap handling run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", ((TextInputLayout) dialog.findViewById(R.id.key)).getHint().toString());
        EditText value = dialog.findViewById(R.id.value);
        assertEquals("Hello", value.getText().toString());

        dialog.findViewById(R.id.menu_clipboard).performClick();
        assertEquals("hello copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        value.setText("a < b & c");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The less-than sign and the ampersand are escaped on save, and the formatted attribute in
        // head survives.
        assertEquals(head + "a &lt; b &amp; c</string>\n</resources>\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // A freshly built row for position 2 shows the new value unescaped, so the adapter's data
        // was updated as well as the file.
        assertEquals("a < b & c", list.getAdapter().getView(2, null, list).<EditText>findViewById(R.id.string_value).getText().toString());
    }
}
