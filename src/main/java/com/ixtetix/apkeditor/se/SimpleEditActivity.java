package com.ixtetix.apkeditor.se;

import com.ixtetix.apkeditor.activities.ApkViewActivity;

/**
 * Opens the APK of the "apkPath" extra and shows it; the editing itself is outside this app's code.
 */
public class SimpleEditActivity extends ApkViewActivity {
}
