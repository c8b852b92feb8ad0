/*
 * Lists the saved projects of the ".projects" folder in the app's storage and deletes them on
 * request. onCreate reads every record at once, in name order, into the adapter, then loads each
 * APK's icon on the Callbacks worker and hands the resulting map to the adapter on the main
 * thread. A record that is missing, unreadable or shorter than two lines is skipped.
 * refreshProjectList rereads the folder, and the delete button of a row starts a ProjectDeleter
 * for that row's project.
 */
package com.ixtetix.apkeditor.prj;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.activities.ApkViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import project.ProjectDeleter;
import storage.CacheDirs;
import tasks.Callbacks;

/**
 * Lists the projects under ".projects". A record is a UTF-8 text file named after the project:
 * line 1 the APK path, line 2 the decode folder; its lastModified() is the project's time.
 */
public class ProjectListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate; the icon result step, refreshProjectList and onClick all use it, so none of
     * them may run before onCreate.
     */
    private ProjectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projectlist);
        List<ProjectListAdapter.ProjectInfo> infos = loadProjects();
        adapter = new ProjectListAdapter(this, infos);
        ListView listView = findViewById(R.id.project_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        loadIcons(infos);
    }

    public static ProjectListAdapter.ProjectInfo loadProject(Context ctx, String name) {
        // makeDir returns a path that ends in "/", so plain concatenation gives a path of the form
        // ".projects/name".
        File record = new File(CacheDirs.makeDir(ctx, ".projects") + name);
        if (!record.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(record), StandardCharsets.UTF_8))) {
            String apkPath = reader.readLine();
            String decodeDir = reader.readLine();
            // Both lines must be present for the record to count; any further lines are ignored.
            if (apkPath == null || decodeDir == null) {
                return null;
            }
            return new ProjectListAdapter.ProjectInfo(name, apkPath, decodeDir, record.lastModified());
        } catch (IOException e) {
            return null;
        }
    }

    private List<ProjectListAdapter.ProjectInfo> loadProjects() {
        List<ProjectListAdapter.ProjectInfo> infos = new ArrayList<>();
        // list() returns null when the folder cannot be listed, and that leaves the project list
        // empty.
        String[] names = new File(CacheDirs.makeDir(this, ".projects")).list();
        if (names != null) {
            // list() promises no order, so sorting by file name is what fixes the display order.
            Arrays.sort(names);
            for (String name : names) {
                ProjectListAdapter.ProjectInfo info = loadProject(this, name);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    // Reads the icons off the main thread, then hands them to the adapter.
    private void loadIcons(final List<ProjectListAdapter.ProjectInfo> infos) {
        final PackageManager pm = getPackageManager();
        // Filled only on the worker thread and read only in onPostExecute, which Callbacks posts
        // after doInBackground has ended. The map is keyed by APK path, so projects that share an
        // APK share one icon, and an APK that cannot be read gets no entry.
        final Map<String, Drawable> icons = new HashMap<>();
        Callbacks.run(new Callbacks.Task() {
            @Override
            public void doInBackground() {
                for (ProjectListAdapter.ProjectInfo info : infos) {
                    PackageInfo pi = ApkViewActivity.readArchive(pm, info.apkPath);
                    if (pi != null) {
                        icons.put(info.apkPath, pi.applicationInfo.loadIcon(pm));
                    }
                }
            }

            @Override
            public void onPostExecute() {
                adapter.updateIcons(icons);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void refreshProjectList() {
        adapter.updateItems(loadProjects());
        adapter.notifyDataSetChanged();
    }

    // The delete button of a row; its tag is the row position.
    @Override
    public void onClick(View v) {
        // The row's tag must hold its position as an Integer, and that position indexes
        // adapter.items.
        ProjectListAdapter.ProjectInfo info = adapter.items.get((Integer) v.getTag());
        Callbacks.run(new ProjectDeleter(this, info));
    }
}
