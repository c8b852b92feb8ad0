/*
 * Robolectric tests of the patch building blocks, in which the test class itself serves as the
 * IPatchContext: it maps ${DIR} to "res", uses the temporary folder as the decode root and
 * collects errors as resource strings. One test resolves TargetSpec keywords, variables and globs
 * against a small manifest and two files. The other extracts a zip with DummyPatch.extractZip and
 * checks nested folders, a refused ".." entry and an entry the handler claims.
 */
package app.patch;

import static org.junit.Assert.*;

import app.environment.PatchEnvironment;
import app.target.ExactTarget;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.DummyPatch;

@RunWith(RobolectricTestRunner.class)
public class PatchTaskTest implements IPatchContext {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> errors = new ArrayList<>();

    /**
     * Only DIR has a value; every other variable is unknown.
     */
    public String getVariableValue(String name) {
        return "DIR".equals(name) ? "res" : null;
    }

    public void error(int resId, Object... args) {
        // Formats errors the same way PatchRunner.error does, so expected messages can be built
        // from the same resources.
        errors.add(RuntimeEnvironment.getApplication().getString(resId, args));
    }

    public List<String> getPatchNames() {
        return Collections.emptyList();
    }

    public String getDecodeRootPath() {
        return tmp.getRoot().getPath();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void targetSpecResolvesKeywordsVariablesAndPaths() throws Exception {
        write("AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.ex\"><application android:name=\".App\"><activity android:name=\".Other\"/>"
                + "<activity android:name=\"com.ex.Main\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/>"
                + "<category android:name=\"android.intent.category.LAUNCHER\"/>"
                + "</intent-filter></activity></application></manifest>");
        write("res/a.png", "");
        write("res/b.txt", "");
        // Of the two activities only com.ex.Main has the MAIN and LAUNCHER filter, so
        // [LAUNCHER_ACTIVITIES] after [ACTIVITIES] leaves only that one.
        assertEquals("com.ex.Main", new TargetSpec(this, "[ACTIVITIES][LAUNCHER_ACTIVITIES]", 1).commonValue());
        // The relative ".App" is expanded with the manifest package to "com.ex.App".
        assertEquals("com.ex.App", new TargetSpec(this, "[APPLICATION]", 1).commonValue());
        // ${DIR} becomes "res" and the glob matches only a.png, which is given as a path relative
        // to the decode root.
        assertEquals("res/a.png", new TargetSpec(this, "${DIR}/*.png", 1).commonValue());
        TargetSpec exact = new TargetSpec(this, "${DIR}/b.txt", 1);
        assertTrue(exact.targets.get(0) instanceof ExactTarget && exact.anyMatch());
        assertTrue(errors.isEmpty());
        // An unknown keyword gives no targets and one invalid-target error that carries the line
        // number given, 7.
        TargetSpec bad = new TargetSpec(this, "[ACTIVITIES][FOO]", 7);
        assertFalse(bad.hasTargets());
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication()
                .getString(R.string.patch_error_invalid_target, 7)), errors);
    }

    @Test
    public void extractZipMakesFoldersRefusesDotDotAndLetsHandlerClaim() throws Exception {
        File zip = tmp.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries: a nested path, a name that climbs out of the folder, and one the
            // handler takes over.
            for (String name : new String[] {"assets/x/y.txt", "../evil.txt", "claimed.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("hi".getBytes("UTF-8"));
            }
        }
        File root = tmp.newFolder("d");
        List<String> claimed = new ArrayList<>();
        // The handler returns true only for names that start with "claimed" and records those
        // names; an entry it claims is not written to disk.
        new DummyPatch().extractZip(null, new PatchEnvironment(root.getPath()), zip.getPath(),
                (activity, env, zipFile, entry) -> entry.getName().startsWith("claimed") && claimed.add(entry.getName()),
                this);
        assertEquals("hi", new String(Files.readAllBytes(new File(root, "assets/x/y.txt").toPath()), "UTF-8"));
        // The ".." entry would land in the temporary root, beside d, and must not exist there.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(root, "claimed.txt").exists());
        assertEquals(Arrays.asList("claimed.txt"), claimed);
        // The refused entry is reported exactly once, as general_error with its name.
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication()
                .getString(R.string.general_error, "../evil.txt")), errors);
    }
}
