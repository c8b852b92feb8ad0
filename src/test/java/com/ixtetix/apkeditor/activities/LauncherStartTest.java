/*
 * Drives the launcher screen under Robolectric and checks the menu list. It must show three rows,
 * each with a title and an icon, and tapping each row must start the matching screen. The test
 * then renders the whole window to a PNG file and rebinds a recycled row to check that binding
 * follows the position. Native graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.ixtetix.apkeditor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.prj.ProjectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: writes target/launcher.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
    @Test
    public void menuRowsShowAndOpenTheirScreens() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs pending main-looper work so the RecyclerView has laid out and bound its rows before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = activity.findViewById(R.id.main_menu_container);
        String[] titles = {"Projects", "Installed apps", "APK files"};
        Class<?>[] screens = {ProjectListActivity.class, AppListActivity.class, FilePickerActivity.class};
        assertEquals(3, menu.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = menu.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.menu_title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.menu_icon)).getDrawable());
            // Each click records one start intent, and getNextStartedActivity removes it, so every
            // pass of the loop reads only the intent its own row produced.
            row.performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height here would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A recycled row's item, bound again in another holder, shows its own title.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) menu.getAdapter();
        // Only row 0's holder is recycled; row 1's holder, still showing its own title, is the one
        // bound to position 0.
        adapter.onViewRecycled(menu.getChildViewHolder(menu.getChildAt(0)));
        RecyclerView.ViewHolder other = menu.getChildViewHolder(menu.getChildAt(1));
        adapter.onBindViewHolder(other, 0);
        assertEquals("Projects", ((TextView) other.itemView.findViewById(R.id.menu_title)).getText().toString());
    }
}
