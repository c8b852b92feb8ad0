/*
 * Installs two fake packages through Robolectric's package manager, starts AppListActivity and
 * drives its SearchView, checking the RecyclerView adapter count, the rows, the empty view and the
 * intent a row click starts. Filtering and icon loading happen off the test thread, so every check
 * goes through waitFor, which sleeps and runs the main looper until the condition holds.
 */
package com.ixtetix.apkeditor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetix.apk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    /**
     * Tries up to 500 times at 10 ms, about five seconds, and the final assert fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsFiltersAndOpensInstalledApps() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String label : new String[] {"Foo Bar", "Other"}) {
            PackageInfo info = new PackageInfo();
            // Gives org.example.foobar and org.example.other.
            info.packageName = "org.example." + label.replace(" ", "").toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.nonLocalizedLabel = label;
            // sourceDir is the value that a row click passes on as apkPath.
            info.applicationInfo.sourceDir = "/data/app/" + info.packageName + ".apk";
            pm.installPackage(info);
        }
        // Only Foo Bar gets an icon, which the row must load.
        pm.setApplicationIcon("org.example.foobar", new ColorDrawable());
        AppListActivity activity = Robolectric.setupActivity(AppListActivity.class);
        RecyclerView list = activity.findViewById(R.id.app_list);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        SearchView search = activity.findViewById(R.id.app_search);
        View empty = activity.findViewById(R.id.app_list_empty);
        // The full count is read, not fixed, since the package manager may list other packages
        // too.
        int all = adapter.getItemCount();

        // The spaces, dashes and '!' differ from the label, yet the query must match only Foo Bar.
        search.setQuery("  Foo--Bar! ", false);
        waitFor(() -> adapter.getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Foo Bar", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // The icon loads after the row is bound, so this waits for it.
        waitFor(() -> ((ImageView) row.findViewById(R.id.app_icon)).getDrawable() != null);
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/data/app/org.example.foobar.apk", started.getStringExtra("apkPath"));

        search.setQuery("zzz", false);
        waitFor(() -> adapter.getItemCount() == 0 && empty.getVisibility() == View.VISIBLE);
        // Typed while a filter runs: only the last text counts.
        search.setQuery("Foo", false);
        // Typed at once after Foo: this package-name match in a different case is the result that
        // must remain.
        search.setQuery("EXAMPLE.other", false);
        waitFor(() -> adapter.getItemCount() == 1 && empty.getVisibility() == View.GONE && list.getChildCount() == 1
                && "Other".equals(((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString()));
        // A query of only spaces and punctuation lists every app again.
        search.setQuery(" -!- ", false);
        waitFor(() -> adapter.getItemCount() == all);
    }
}
