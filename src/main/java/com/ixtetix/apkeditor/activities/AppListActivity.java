package com.ixtetix.apkeditor.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetix.apk.R;

import java.util.ArrayList;
import java.util.List;

import app.applist.AppListAdapter;
import app.base.BaseActivity;
import app.model.AppInfo;

/**
 * The installed apps, searchable by label or package name; a tap opens the app's APK page.
 */
public class AppListActivity extends BaseActivity implements AppListAdapter.OnAppListener {
    private View emptyView;
    private AppListAdapter adapter;
    // One filter runs at a time (they share the adapter's matcher); text typed meanwhile waits here.
    private boolean filtering;
    private String pendingQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        emptyView = findViewById(R.id.app_list_empty);
        PackageManager pm = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.packageName, info.sourceDir));
        }
        adapter = new AppListAdapter(pm, apps, this);
        RecyclerView list = findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        SearchView search = findViewById(R.id.app_search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list is already filtered as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (filtering) {
                    pendingQuery = newText;
                } else {
                    filtering = true;
                    adapter.filterApps(newText);
                }
                return true;
            }
        });
    }

    @Override
    public void onAppClick(@NonNull AppInfo app) {
        UserAppActivity.launch(this, app.apkPath);
    }

    @Override
    public void onAppLongClick(int position) {
        // A long press has no action of its own in this list; a tap opens the app.
    }

    @Override
    public void onEmptyChanged(boolean hasItems) {
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        // A filter has ended: run the text typed while it ran.
        filtering = pendingQuery != null;
        if (filtering) {
            adapter.filterApps(pendingQuery);
            pendingQuery = null;
        }
    }
}
