/*
 * Builds a real APK with the aapt tool and checks the text the app-info screen shows for it, and
 * for an empty file that is not an APK.
 */
package com.ixtetix.apkeditor.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ixtetix.apk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserAppActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the screen with the file path in its apkPath extra and returns the text of the
     * apk_info view.
     */
    private static String shown(File apk) {
        Intent intent = new Intent().putExtra("apkPath", apk.getPath());
        TextView info = Robolectric.buildActivity(UserAppActivity.class, intent)
                .setup().get().findViewById(R.id.apk_info);
        return info.getText().toString();
    }

    @Test
    public void showsLabelPackageAndVersionOrCannotRead() throws Exception {
        File manifest = tmp.newFile("AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.demo\" android:versionCode=\"7\" android:versionName=\"1.2\">"
                + "<application android:label=\"Demo App\" /></manifest>");
        File apk = new File(tmp.getRoot(), "demo.apk");
        // Needs aapt on the path and the framework resource package at this fixed location.
        // Packaging only the manifest gives an APK with the label, package and version set.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .start();
        assertEquals(0, aapt.waitFor());
        // The label comes first, then the package, then the version name followed by the version
        // code in parentheses.
        assertEquals("Demo App\nPackage: org.example.demo\nVersion: 1.2 (7)", shown(apk));

        assertEquals("Cannot read this APK file", shown(tmp.newFile("empty.apk")));
    }
}
