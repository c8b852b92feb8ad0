/*
 * Adds only a launch helper to ApkViewActivity, which starts this screen with the APK path in the
 * "apkPath" extra.
 */
package com.ixtetix.apkeditor.activities;

import android.app.Activity;
import android.content.Intent;

import app.util.IntentExtras;

/**
 * The page of one APK: its label, package and version.
 */
public class UserAppActivity extends ApkViewActivity {
    public static void launch(Activity activity, String apkPath) {
        Intent intent = new Intent(activity, UserAppActivity.class);
        IntentExtras.putString(intent, "apkPath", apkPath);
        activity.startActivity(intent);
    }
}
