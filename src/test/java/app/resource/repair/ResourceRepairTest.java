/*
 * Tests ResourceRepair, which takes a resource root path and the text of build error output, and
 * whose run(Context) edits files under that root and returns summary messages. Each test writes
 * resources into a temporary folder, passes error lines in the shape the repair recognises, then
 * checks the files on disk, the replacements map and the returned list. The cases covered are
 * invalid file names, names that clash ignoring case, invalid characters in manifest attributes,
 * and errors that need no work.
 */
package app.resource.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceRepairTest {
    /**
     * A fresh root for every test, so files renamed by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths are relative to the temporary root, and parent folders are created first because
     * Files.write does not create them.
     */
    private void write(String rel, String text) throws Exception {
        File file = new File(tmp.getRoot(), rel);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String rel) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), rel).toPath()), StandardCharsets.UTF_8);
    }

    private boolean exists(String rel) {
        return new File(tmp.getRoot(), rel).isFile();
    }

    /**
     * Keeps the instance built by the last repair call, so a test can inspect its replacements map
     * after run.
     */
    private ResourceRepair repair;

    /**
     * Builds a new ResourceRepair over the temporary root with the given error text and runs it
     * with the Robolectric application context.
     */
    private List<String> repair(String errors) {
        repair = new ResourceRepair(tmp.getRoot().getPath(), errors);
        return repair.run(RuntimeEnvironment.getApplication());
    }

    @Test
    public void invalidFileNamesAreRenamedInEveryQualifierWithTheirReferences() throws Exception {
        // The same invalid name in two qualifier folders must end up with one shared new name.
        write("res/drawable/Icon-1.png", "a");
        write("res/drawable-hdpi/Icon-1.png", "b");
        write("res/drawable/Bar-2.9.png", "c");
        write("res/drawable/a-b-c-d.png", "d");
        write("res/values/public.xml", "<resources>\n"
                + "    <public type=\"drawable\" name=\"Icon-1\" id=\"0x7f020000\" />\n"
                + "    <public type=\"drawable\" name=\"Bar-2\" id=\"0x7f020001\" />\n</resources>\n");
        write("res/layout/main.xml", "<View a=\"@drawable/Icon-1\" b=\"@drawable/Bar-2\""
                + " c=\"@drawable/Icon-10\" d=\"@android:drawable/Icon-1\" e=\"@drawable/a-b-c-d\" />\n");
        // Each error line is a file path followed by this suffix, and the lines are joined into
        // one error text.
        String marker = ": Invalid file name: must contain only [a-z0-9_.]\n";
        List<String> result = repair("res/drawable/Icon-1.png" + marker
                + "res/drawable-hdpi/Icon-1.png" + marker + "res/drawable/Bar-2.9.png" + marker
                + "res/drawable/a-b-c-d.png" + marker);

        // The _rN counter grows per distinct resource name, not per file, so both Icon-1 copies
        // get r0, Bar-2 gets r1 and a-b-c-d gets r2.
        assertTrue(exists("res/drawable/icon1_r0.png") && exists("res/drawable-hdpi/icon1_r0.png"));
        // For Bar-2.9.png the resource name is Bar-2, so the counter goes before .9 and .9.png
        // stays as the extension.
        assertTrue(exists("res/drawable/bar2_r1.9.png") && exists("res/drawable/abcd_r2_.png"));
        assertFalse(exists("res/drawable/Icon-1.png") || exists("res/drawable-hdpi/Icon-1.png"));
        String publicXml = read("res/values/public.xml");
        assertTrue(publicXml.contains("name=\"icon1_r0\"") && publicXml.contains("name=\"bar2_r1\""));
        // Only exact references of the renamed drawable change: @drawable/Icon-10 is a longer name
        // and @android:drawable/Icon-1 is a framework reference, so both stay as written.
        assertEquals("<View a=\"@drawable/icon1_r0\" b=\"@drawable/bar2_r1\""
                + " c=\"@drawable/Icon-10\" d=\"@android:drawable/Icon-1\" e=\"@drawable/abcd_r2_\" />\n",
                read("res/layout/main.xml"));
        // One message holding two lines; the two modified files are public.xml and main.xml.
        assertEquals(Collections.singletonList("4 file(s) renamed\n2 file(s) modified"), result);
    }

    @Test
    public void caseConflictRenamesTheLaterNameOfTheSameTypeOnly() throws Exception {
        write("res/drawable/icon.png", "a");
        write("res/drawable/Icon.png", "b");
        write("res/drawable-hdpi/Icon.png", "c");
        write("res/values/public.xml", "<resources>\n"
                + "    <public type=\"drawable\" name=\"icon\" id=\"0x7f020000\" />\n"
                + "    <public type=\"drawable\" name=\"Icon\" id=\"0x7f020001\" />\n"
                + "    <public type=\"string\" name=\"ICON\" id=\"0x7f030000\" />\n</resources>\n");
        write("res/layout/main.xml", "<View a=\"@drawable/Icon\" b=\"@drawable/icon\" c=\"@string/ICON\" />\n");
        // The error names Icon.png as the clash with icon.png, so Icon is the name that gets
        // renamed.
        List<String> result = repair("res/drawable/Icon.png: error: File is case-insensitive equivalent to:"
                + " res/drawable/icon.png\n");

        String publicXml = read("res/values/public.xml");
        // The new name is the old one plus an underscore and six characters from [a-z0-9], which
        // can't be predicted, so the test finds it through the fixed id 0x7f020001.
        Matcher m = Pattern.compile("type=\"drawable\" name=\"(Icon_[a-z0-9]{6})\" id=\"0x7f020001\"").matcher(publicXml);
        assertTrue(publicXml, m.find());
        String name = m.group(1);
        // The drawable icon and the string ICON keep their names: only the flagged name of the
        // same type changes.
        assertTrue(publicXml.contains("name=\"icon\"") && publicXml.contains("name=\"ICON\""));
        assertTrue(exists("res/drawable/icon.png"));
        // The hdpi copy is renamed too, though the error names only the default folder.
        assertTrue(exists("res/drawable/" + name + ".png") && exists("res/drawable-hdpi/" + name + ".png"));
        assertFalse(exists("res/drawable/Icon.png"));
        assertEquals("<View a=\"@drawable/" + name + "\" b=\"@drawable/icon\" c=\"@string/ICON\" />\n",
                read("res/layout/main.xml"));
        // Two files renamed (both qualifiers), and public.xml and main.xml modified.
        assertEquals(Collections.singletonList("2 file(s) renamed\n2 file(s) modified"), result);
    }

    @Test
    public void invalidCharacterIsEscapedInTheFlaggedAttributeOnly() throws Exception {
        write("AndroidManifest.xml", "<manifest package=\"a.b\">\n"
                + "    <application android:label=\"A<B&amp;C\" android:name=\"x<y\">\n"
                + "        <activity android:label=\"C<D\" />\n    </application>\n</manifest>\n");
        // Each line gives the file, its line number, the tag, the attribute and the character.
        List<String> result = repair("AndroidManifest.xml:2: Tag <application> attribute label"
                + " has invalid character '<'.\nAndroidManifest.xml:2: Tag <application> attribute name"
                + " has invalid character '<'.\n");

        assertEquals("<manifest package=\"a.b\">\n"
                + "    <application android:label=\"A&lt;B&amp;C\" android:name=\"x&lt;y\">\n"
                + "        <activity android:label=\"C<D\" />\n    </application>\n</manifest>\n",
                read("AndroidManifest.xml"));
        Map<String, String> escaped = new HashMap<>();
        escaped.put("A<B&amp;C", "A&lt;B&amp;C");
        escaped.put("x<y", "x&lt;y");
        // The map is keyed by the absolute file path, and each entry maps an original attribute
        // value to its escaped value.
        assertEquals(Collections.singletonMap(tmp.getRoot().getPath() + "/AndroidManifest.xml", escaped),
                repair.replacements);
        assertEquals(Arrays.asList("1 file(s) modified"), result);
    }

    @Test
    public void otherErrorsGiveNoWorkAndNoMessage() throws Exception {
        write("res/drawable/Icon-1.png", "a");
        write("res/layout/main.xml", "<View a=\"@drawable/Icon-1\" />\n");
        // A missing-resource error matches no repair pattern, so Icon-1.png stays even though its
        // name is invalid: only files named in recognised errors are touched.
        List<String> result = repair("res/layout/main.xml:1: error: No resource found that matches"
                + " the given name (at 'a' with value '@string/missing').\n");

        assertTrue(result.isEmpty());
        assertTrue(repair.replacements.isEmpty());
        assertTrue(exists("res/drawable/Icon-1.png"));
        assertEquals("<View a=\"@drawable/Icon-1\" />\n", read("res/layout/main.xml"));
    }
}
