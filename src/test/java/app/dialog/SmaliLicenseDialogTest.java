/*
 * Checks under Robolectric that MainActivity shows the smali license notice on start, that OK
 * alone keeps it coming back, and that OK with the box ticked stores "smali_license_showed", so
 * the next start shows no notice.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.activities.MainActivity;
import com.ixtetix.common.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmaliLicenseDialogTest {
    /**
     * Starts a fresh MainActivity, runs the pending main-thread work and returns the latest dialog
     * shown.
     */
    private AlertDialog start() {
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeShowsAtStartUntilOkWithTheBoxTicked() {
        AlertDialog first = start();
        assertTrue(first.isShowing());
        TextView text = first.findViewById(R.id.content);
        assertTrue(text.getText().toString().contains("smali/baksmali"));
        ok(first);
        // OK with the box left unticked leaves the preference unset.
        assertFalse(App.getPreferences().getBoolean("smali_license_showed", false));

        AlertDialog second = start();
        assertTrue(second.isShowing());
        ((CheckBox) second.findViewById(R.id.cb_show_once)).setChecked(true);
        ok(second);
        assertTrue(App.getPreferences().getBoolean("smali_license_showed", false));

        // With the preference set, no new dialog appears, so the latest dialog is still the second
        // one.
        assertSame(second, start());
    }
}
