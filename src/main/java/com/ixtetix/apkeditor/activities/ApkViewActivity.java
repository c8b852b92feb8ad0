package com.ixtetix.apkeditor.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtetix.apk.R;

import app.base.BaseActivity;
import app.util.IntentExtras;

/**
 * Opens the APK named by the "apkPath" extra and shows its path, label, package and version, or
 * that it cannot be read.
 */
public abstract class ApkViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apkview);
        String apkPath = IntentExtras.getString(getIntent(), "apkPath");
        ((TextView) findViewById(R.id.apk_path)).setText(apkPath);
        PackageManager pm = getPackageManager();
        PackageInfo info = apkPath == null ? null : readArchive(pm, apkPath);
        String text;
        if (info == null) {
            text = getString(R.string.apk_unreadable);
        } else {
            ApplicationInfo app = info.applicationInfo;
            text = getString(R.string.apk_info, app.loadLabel(pm), info.packageName, info.versionName, info.versionCode);
        }
        ((TextView) findViewById(R.id.apk_info)).setText(text);
    }

    /** The APK file's package info, its resources (label, icon) read from the file; null when unreadable. */
    public static PackageInfo readArchive(PackageManager pm, String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info;
    }
}
