/*
 * Shows the launcher menu as a RecyclerView of three MenuItem rows and opens the screen chosen in
 * onItemClick. Each row's menu id is also its index into SCREENS, so the ids given in onCreate
 * must stay 0, 1 and 2, in the same order as the array. Every create also shows the smali license
 * dialog until the "smali_license_showed" preference is true.
 */
package com.ixtetix.apkeditor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.prj.ProjectListActivity;
import com.ixtetix.common.App;

import java.util.Arrays;

import app.adapter.ItemAdapter;
import app.applist.MenuItem;
import app.base.BaseActivity;
import app.dialog.SmaliLicenseDialog;
import app.recycler.RecyclerItem;

/**
 * The launcher: a menu of the screens the app starts from.
 */
public class MainActivity extends BaseActivity implements ItemAdapter.OnItemClickListener {
    // Indexed by the menu id of each row.
    private static final Class<?>[] SCREENS = {
            ProjectListActivity.class, AppListActivity.class, FilePickerActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView menu = findViewById(R.id.main_menu_container);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(new ItemAdapter(Arrays.asList(
                new MenuItem(0, R.drawable.round_folder_blue_24, R.string.menu_projects),
                new MenuItem(1, R.drawable.round_feed_blue_24, R.string.menu_installed_apps),
                new MenuItem(2, R.drawable.round_insert_drive_file_24, R.string.menu_apk_files)), this));
        // Creating the dialog is enough for it to appear, as SmaliLicenseDialogTest shows; once
        // the preference is true, this branch is skipped on every later start.
        if (!App.getPreferences().getBoolean("smali_license_showed", false)) {
            new SmaliLicenseDialog(this);
        }
    }

    @Override
    public void onItemClick(RecyclerItem<?> item) {
        // The menu id picks the class, so id 1 opens AppListActivity; an id outside 0..2 would
        // throw ArrayIndexOutOfBoundsException.
        startActivity(new Intent(this, SCREENS[((MenuItem) item).getMenuId()]));
    }
}
