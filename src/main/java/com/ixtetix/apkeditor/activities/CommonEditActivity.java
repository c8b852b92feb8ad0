package com.ixtetix.apkeditor.activities;

/**
 * Opens the APK of the "apkPath" extra and shows it; the editing itself is outside this app's code.
 */
public class CommonEditActivity extends ApkViewActivity {
}
