/*
 * Runs small patch scripts through PatchRunner against a temporary project folder. It checks file
 * removal, jumps between named patches and the error messages the runner returns. run() must be
 * called before enabled(), which applies a lone remove patch against the runner the last run
 * created.
 */
package com.ixtetix.apkeditor.patch;

import static org.junit.Assert.*;

import android.content.Context;

import app.patch.LineReader;

import com.ixtetix.apk.R;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.RemoveFilesPatch;

@RunWith(RobolectricTestRunner.class)
public class PatchRunnerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private PatchRunner runner;

    private File file(String path) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // Parent folders are made first so that nested paths such as d/res/drawable-xxhdpi/a.png
        // can be created.
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    private List<String> run(String script) throws Exception {
        File s = tmp.newFile();
        Files.write(s.toPath(), script.getBytes("UTF-8"));
        // The decoded root is the d folder under the temporary root; keep.txt sits outside it.
        runner = new PatchRunner(ctx, tmp.getRoot() + "/d", new HashMap<>());
        return runner.run(s.getPath());
    }

    private boolean enabled(String target) throws Exception {
        RemoveFilesPatch p = new RemoveFilesPatch();
        p.apply(new LineReader(new StringReader("TARGET:\n" + target + "\n[/REMOVE_FILES]")), runner);
        return p.isEnabled();
    }

    @Test
    public void removeFilesDeletesInsideRootAndRecordsEntriesNotOnDisk() throws Exception {
        File png = file("d/res/drawable-xxhdpi/a.png");
        File keep = file("keep.txt");
        // The first block removes a whole folder and refuses a path that climbs out of the root.
        // It records lib/x.so, which is not on disk, as a removed entry. The empty second block
        // produces the only error.
        List<String> errors = run("[REMOVE_FILES]\nTARGET:\nres/drawable-xxhdpi\n../keep.txt\n"
                + "lib/x.so\n[/REMOVE_FILES]\n[REMOVE_FILES]\n[/REMOVE_FILES]\n");
        assertFalse(png.getParentFile().exists());
        assertTrue(keep.exists());
        assertEquals(Arrays.asList("lib/x.so"), runner.getRemovedEntries());
        assertEquals(Arrays.asList(ctx.getString(R.string.patch_error_no_target_file)), errors);
        assertTrue(enabled("smali/com/a/B.smali"));
        // A target under smali enables the patch, while a res path that merely contains smali does
        // not.
        assertFalse(enabled("res/smali/x"));
    }

    @Test
    public void gotoSkipsToNamedPatchAndReportsBadTargets() throws Exception {
        File a = file("d/a.txt");
        File b = file("d/b.txt");
        // The jump to last skips the first removal, so a.txt survives and only b.txt goes. The
        // dummy block passes silently, while the empty GOTO and the unknown name each add one
        // error, in that order.
        List<String> errors = run("[GOTO]\nGOTO:\nlast\n[/GOTO]\n"
                + "[REMOVE_FILES]\nTARGET:\na.txt\n[/REMOVE_FILES]\n"
                + "[REMOVE_FILES]\nNAME:\nlast\nTARGET:\nb.txt\n[/REMOVE_FILES]\n"
                + "[DUMMY]\n[/DUMMY]\n[GOTO]\n[/GOTO]\n[GOTO]\nGOTO:\nnowhere\n[/GOTO]\n");
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertEquals(Arrays.asList(ctx.getString(R.string.patch_error_no_goto_target),
                ctx.getString(R.string.patch_error_goto_target_notfound, "nowhere")), errors);
        // A script cut off after the GOTO key still reports only the missing target.
        assertEquals(Arrays.asList(ctx.getString(R.string.patch_error_no_goto_target)), run("[GOTO]\nGOTO:\n"));
    }

    @Test
    public void unknownLinesAreReportedWithLineNumbers() throws Exception {
        // Line numbers count from 1. The blank line and a GOTO naming its own block produce no
        // error.
        List<String> errors = run("hello\n[DUMMY]\nbad line\n[/DUMMY]\n\n[GOTO]\nGOTO:\nx\nNAME:\nx\n[/GOTO]\n");
        assertEquals(Arrays.asList(ctx.getString(R.string.patch_error_cannot_parse, 1, "hello"),
                ctx.getString(R.string.patch_error_cannot_parse, 3, "bad line")), errors);
    }
}
