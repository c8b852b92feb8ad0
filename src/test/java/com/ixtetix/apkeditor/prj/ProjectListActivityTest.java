/*
 * Checks the project list screen against two project records written before each test: one points
 * at a missing APK, the other at a copy of the build's resource package. The tests cover row
 * binding and taps. They also cover deletion, which must remove files on a worker thread and then
 * refresh the list on the main thread. Probe records which threads call getFilesDir and
 * refreshProjectList, and waitFor polls for results produced on other threads.
 */
package com.ixtetix.apkeditor.prj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.activities.ApkInfoExActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import storage.CacheDirs;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {
    private File apk, decodeDir, goodRecord;
    private String missingApk;

    /** Records every thread that reaches the files dir (the deleter does) and the refresh thread. */
    public static class Probe extends ProjectListActivity {
        /**
         * Synchronized because both the deleting thread and the test thread touch this list.
         */
        final List<Thread> filesDirThreads = Collections.synchronizedList(new ArrayList<>());
        /**
         * Set on each refreshProjectList call; the delete test relies on it still being null
         * before the deletion's refresh runs.
         */
        Thread refreshThread;

        @Override
        public File getFilesDir() {
            filesDirThreads.add(Thread.currentThread());
            return super.getFilesDir();
        }

        @Override
        public void refreshProjectList() {
            refreshThread = Thread.currentThread();
            super.refreshProjectList();
        }
    }

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File work = new File(ctx.getFilesDir(), "work");
        decodeDir = new File(work, "decoded");
        assertTrue(new File(decodeDir, "res").mkdirs());
        apk = new File(work, "app.apk");
        // The APK is the resource package the build produces, so the good project has a real icon
        // to load.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        missingApk = new File(work, "gone.apk").getPath();
        // sorted by name: "broken" is row 0, "good" row 1
        record(ctx, "broken", missingApk);
        goodRecord = record(ctx, "good", apk.getPath());
        // A fixed modification time keeps the time shown in row 1 predictable.
        goodRecord.setLastModified(1700000000000L);
    }

    private File record(Context ctx, String name, String apkPath) throws Exception {
        // The record name is appended directly to the folder path, so that path must end with a
        // separator. Each record holds the APK path and then the decode folder, one per line, and
        // both records share the same decode folder.
        File f = new File(CacheDirs.makeDir(ctx, ".projects") + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write((apkPath + "\n" + decodeDir.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void waitFor(BooleanSupplier done, boolean idle) throws InterruptedException {
        // Polls up to 500 times at 10 milliseconds, about five seconds in all, optionally idling
        // the main looper so posted callbacks can run. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            if (idle) shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ProjectListAdapter adapter(ProjectListActivity a) {
        return (ProjectListAdapter) ((ListView) a.findViewById(R.id.project_list)).getAdapter();
    }

    @Test
    public void listsProjectsWithTimeIconAndErrorInRed() throws Exception {
        ProjectListActivity a = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        ProjectListAdapter ad = adapter(a);
        assertEquals(2, ad.getCount());
        // The good row's icon loads in the background, so rows are checked only once it has
        // arrived.
        waitFor(() -> ad.items.get(1).icon != null, true);
        ListView lv = a.findViewById(R.id.project_list);

        View row = ad.getView(0, null, lv);
        ProjectListAdapter.ViewHolder h = (ProjectListAdapter.ViewHolder) row.getTag();
        assertEquals("broken", h.nameText.getText().toString());
        assertEquals(a.getString(R.string.prj_error_apk_notfound, missingApk), h.descText1.getText().toString());
        assertEquals(0xffcc0000, h.descText1.getCurrentTextColor());
        assertNull(h.iconView.getDrawable());

        // Passing row 0 back as the convert view must rebind the same view, replacing every field,
        // including the error color and the empty icon.
        assertSame(row, ad.getView(1, row, lv));
        assertEquals("good", h.nameText.getText().toString());
        assertEquals(apk.getPath(), h.descText1.getText().toString());
        assertNotEquals(0xffcc0000, h.descText1.getCurrentTextColor());
        assertEquals(ad.formatTime(goodRecord.lastModified()), h.descText2.getText().toString());
        assertSame(ad.items.get(1).icon, h.iconView.getDrawable());
    }

    @Test
    public void tapOpensEditorOrToastsTheError() {
        ProjectListActivity a = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.project_list);
        lv.performItemClick(null, 1, 1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ApkInfoExActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("good", started.getStringExtra("projectName"));

        lv.performItemClick(null, 0, 0);
        assertEquals(a.getString(R.string.prj_error_apk_notfound, missingApk), ShadowToast.getTextOfLatestToast());
        // The broken project shows its error as a toast and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deleteButtonRemovesProjectOffMainThreadThenRefreshes() throws Exception {
        Probe a = Robolectric.buildActivity(Probe.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ProjectListAdapter ad = adapter(a);
        ListView lv = a.findViewById(R.id.project_list);
        ProjectListAdapter.ViewHolder h = (ProjectListAdapter.ViewHolder) ad.getView(1, null, lv).getTag();
        // Calls made while the screen was set up are dropped, so only the delete's calls are
        // counted.
        a.filesDirThreads.clear();

        h.deleteButton.performClick();
        // Waiting without idling shows that the record and decode folder are removed without the
        // main looper running.
        waitFor(() -> !goodRecord.exists(), false); // no idle: the deletion needs no main looper
        assertFalse(decodeDir.exists());
        assertTrue(a.filesDirThreads.stream().anyMatch(t -> t != Looper.getMainLooper().getThread()));
        assertNull(a.refreshThread);
        // Until the main looper runs, the refresh has not happened and the adapter still lists
        // both projects.
        assertEquals(2, ad.getCount());

        waitFor(() -> a.refreshThread != null, true);
        assertSame(Looper.getMainLooper().getThread(), a.refreshThread);
        assertEquals(a.getString(R.string.project_removed, "good"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ad.getCount());
        assertEquals("broken", ad.items.get(0).projectName);
    }
}
