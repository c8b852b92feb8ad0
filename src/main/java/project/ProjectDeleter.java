/*
 * Removes a project as a background task: doInBackground deletes its decode directory and then its
 * folder under the .projects cache directory, recording any error message. onPostExecute reports
 * the outcome with a toast and refreshes the project list. The activity is held only weakly, so
 * the result step does nothing once it has gone.
 */
package project;

import android.widget.Toast;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.prj.ProjectListActivity;
import com.ixtetix.apkeditor.prj.ProjectListAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import files.FileOps;

import storage.CacheDirs;

import tasks.Callbacks;

public final class ProjectDeleter implements Callbacks.Task {

    public final WeakReference<ProjectListActivity> activityRef;
    public final ProjectListAdapter.ProjectInfo itemInfo;
    public String errorMessage;
    public boolean removed;

    public ProjectDeleter(ProjectListActivity a, ProjectListAdapter.ProjectInfo itemInfo) {
        this.activityRef = new WeakReference<>(a);
        this.itemInfo = itemInfo;
        this.removed = false;
    }

    @Override
    public void doInBackground() {
        try {
            FileOps.deleteRecursively(new File(itemInfo.decodeDir));
        } catch (IOException e) {
            // A failure here is reported, but it does not stop the second deletion.
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        try {
            final String dir = CacheDirs.makeDir(activityRef.get(), ".projects");
            // The project name is appended directly to the returned cache path.
            FileOps.deleteRecursively(new File(dir + itemInfo.projectName));
            // removed becomes true only when neither step left an error message, so a failure in
            // the first deletion keeps it false.
            removed = errorMessage == null;
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
    }

    @Override
    public void onPostExecute() {
        ProjectListActivity activity = activityRef.get();
        if (activity != null) {
            if (removed) {
                String message = String.format(activity.getString(R.string.project_removed), itemInfo.projectName);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            } else {
                // If removed is false and no message was recorded, no toast is shown, but the list
                // is still refreshed.
                if (errorMessage != null) {
                    String message = String.format(activity.getString(R.string.general_error), errorMessage);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
            activity.refreshProjectList();
        }
    }
}
