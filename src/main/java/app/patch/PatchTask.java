/*
 * Base for patch steps: a subclass supplies isEnabled, canApply, apply and resolveOutputPath, and
 * inherits helpers for parsing a NAME: header, replacing ${KEY} variables through the patch
 * context, reading lines and extracting a zip archive into the decode root. Extraction goes
 * through extractZip, which visits each non-directory entry and gives an optional EntryHandler the
 * first chance at it. Entries the handler does not take go to extractEntry, which rejects ".."
 * segments, creates missing directories and writes through env.fileSystem(). Closing helpers
 * swallow IOException so cleanup never hides the original result.
 */
package app.patch;

import android.app.Activity;

import app.environment.EntryHandler;
import app.environment.PatchEnvironment;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base class for a single patch action. Holds a name/order and implements
 * {@link #canApply(IPatchContext)}, {@link #apply(LineReader, IPatchContext)}.
 *
 * <p>Shared helpers live here: variable substitution, line reading, zip
 * extraction to the decode root, and safe resource closing.
 */
public abstract class PatchTask {
    /**
     * Set by parseName from the line after a "NAME:" header, trimmed, or null when that header
     * ends the input.
     */
    public String name;
    public int order;

    /**
     * Consumes one extra line only when firstLine is exactly "NAME:"; the true result tells the
     * caller the header was handled, and for any other line nothing is read and false is returned.
     */
    public boolean parseName(String firstLine, LineReader reader) throws IOException {
        if ("NAME:".equals(firstLine)) {
            name = reader.readLine();
            if (name != null) {
                name = name.trim();
            }
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public abstract boolean isEnabled();

    public abstract boolean canApply(IPatchContext ctx);

    public abstract void apply(LineReader reader, IPatchContext ctx) throws IOException;

    // ---- variable substitution --------------------------------------------

    /**
     * Replace every {@code ${KEY}} in {@code input} that has a known value with
     * that value. Returns null when nothing was replaced.
     */
    public static String substituteVariables(IPatchContext ctx, String input) {
        List<Replacement> replacements = new ArrayList<Replacement>();
        // Scans left to right for "${" openings and records a Replacement span only for keys the
        // context knows, so unknown ${KEY} text stays literal.
        int start = input.indexOf("${", 0);
        while (start != -1) {
            int keyStart = start + 2;
            int end = input.indexOf("}", keyStart);
            // An opening with no closing brace ends the scan, and the remainder of the string is
            // copied unchanged.
            if (end == -1) {
                break;
            }
            String keyName = input.substring(keyStart, end);
            String value = ctx.getVariableValue(keyName);
            if (value != null) {
                replacements.add(new Replacement(keyStart - 2,
                        end + 1, value));
            }
            // The search resumes after the closing brace, so recorded spans are ascending and
            // never overlap, which the rebuild loop below relies on.
            start = input.indexOf("${", end);
        }
        if (replacements.isEmpty()) {
            // Null rather than the input signals "no change", letting substituteAll and TargetSpec
            // keep their original string.
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        // Example: "a${X}b" with X=1 records span [1,5); the loop appends "a" then "1", sets index
        // to 5, and the tail adds "b", giving "a1b".
        for (Replacement item : replacements) {
            if (item.start() > index) {
                builder.append(input.substring(index, item.start()));
            }
            builder.append(item.value());
            index = item.end();
        }
        if (index < input.length()) {
            builder.append(input.substring(index));
        }
        return builder.toString();
    }

    /** Variable substitution on every element of {@code lines}, in place. */
    public void substituteAll(IPatchContext ctx, List<String> lines) {
        // Edits the caller's list in place, so it must support set; entries without a known
        // variable are left as they were.
        for (int i = 0; i < lines.size(); i++) {
            String substituted = substituteVariables(ctx, lines.get(i));
            if (substituted != null) {
                lines.set(i, substituted);
            }
        }
    }

    // ---- line reading ------------------------------------------------------

    /** Read lines into {@code out} until one is exactly in {@code stopLines}
     * or EOF; that stopping line is returned (or null at EOF). */
    public String readUntil(BufferedReader reader, List<String> out,
                            boolean stripAll, List<String> stopLines) throws IOException {
        // The stop line is never added to out; with stripAll both the stop comparison and the
        // stored lines use the trimmed text.
        String line = reader.readLine();
        while (line != null) {
            if (stripAll) {
                line = line.trim();
            }
            if (stopLines.contains(line)) {
                break;
            }
            out.add(line);
            line = reader.readLine();
        }
        // Returns the matching stop line (trimmed when stripAll is set), or null when the reader
        // hit end of input first.
        return line;
    }

    /** Read all non-blank lines of a file. */
    public List<String> readNonBlankLines(String path) throws IOException {
        List<String> result = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
        try {
            String line = reader.readLine();
            while (line != null) {
                // Lines containing only whitespace are skipped, but kept lines are stored
                // untrimmed.
                if (!"".equals(line.trim())) {
                    result.add(line);
                }
                line = reader.readLine();
            }
        } finally {
            closeQuietly(reader);
        }
        return result;
    }

    /** Read an entire file as a string, joining its lines with "\n". */
    public String readFileAsString(String path) throws IOException {
        File f = new File(path);
        // The file length is only a capacity hint for the builder.
        int size = (int) f.length();
        StringBuilder builder = new StringBuilder(size + 32);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
        try {
            String line = reader.readLine();
            if (line != null) {
                builder.append(line);
            }
            // Lines are joined with "\n" and no trailing newline is added; because readLine drops
            // the terminators, "\r\n" endings come back as "\n", and an empty file gives "".
            line = reader.readLine();
            while (line != null) {
                builder.append("\n").append(line);
                line = reader.readLine();
            }
        } finally {
            closeQuietly(reader);
        }
        return builder.toString();
    }

    // ---- smali type helpers -----------------------------------------------

    /** True when the part before the first '/' is {@code smali} or starts with {@code smali_}. */
    public boolean isSmaliPath(String path) {
        // Example: "smali_classes2/a/B.smali" has root "smali_classes2" and passes, while a path
        // without any '/' is rejected.
        if (path != null) {
            int slash = path.indexOf('/');
            if (slash != -1) {
                String root = path.substring(0, slash);
                return "smali".equals(root)
                        || root.startsWith("smali_");
            }
        }
        return false;
    }

    // ---- zip extraction ----------------------------------------------------

    /**
     * Extract every file entry of the zip into the decode root. Directories
     * are skipped. {@code resourceHandler} may be null; when given, it gets the
     * first chance to handle each entry.
     */
    public void extractZip(Activity activity, PatchEnvironment env, String zipPath,
                           EntryHandler resourceHandler, IPatchContext ctx) throws Exception {
        String decodeRoot = env.getDecodeRootPath();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry current = entries.nextElement();
                if (current.isDirectory()) {
                    continue;
                }
                boolean handled = false;
                // A true result from the handler means it consumed the entry; false falls through
                // to the default extraction below.
                if (resourceHandler != null) {
                    handled = resourceHandler.extract(activity, env, zipFile, current);
                }
                if (!handled) {
                    extractEntry(activity, env, zipFile, current, decodeRoot, ctx);
                }
            }
            // Closed here on success; on any Throwable the catch closes quietly and rethrows the
            // original error. A false result from extractEntry does not stop the loop.
            zipFile.close();
        } catch (Throwable e) {
            closeZip(zipFile);
            throw e;
        }
    }

    public final boolean extractEntry(Activity activity, PatchEnvironment env, ZipFile zipFile,
                                      ZipEntry entry, String decodeRoot, IPatchContext ctx) {
        // An entry with any ".." segment is reported and skipped so nothing is written outside
        // decodeRoot.
        if (!staysInsideRoot(entry.getName())) {
            ctx.error(R.string.general_error, entry.getName());
            return false;
        }
        String fullPath = decodeRoot + "/" + entry.getName();
        // ensure the full directory chain exists
        String existParent = parentPath(fullPath);
        // Walks upward to the nearest existing ancestor. Example: root "/d" and entry
        // "res/values/x.xml", with only "/d" present, give existParent "/d".
        while (!env.fileSystem().exists(existParent)) {
            existParent = parentPath(existParent);
        }
        // Continuing the example, rel is "res/values/x.xml"; the loop creates "res" under "/d",
        // then "values" under "/d/res", and the last part is the file itself.
        String rel = fullPath.substring(existParent.length() + 1);
        String[] parts = rel.split("/");
        if (parts.length > 1) {
            String parent = existParent;
            for (int i = 0; i < parts.length - 1; i++) {
                try {
                    env.fileSystem().createDirectory(parent, parts[i], false);
                } catch (Exception e) {
                    ctx.error(R.string.failed_create_dir, e.getMessage());
                    return false;
                }
                parent = parent + "/" + parts[i];
            }
        }
        InputStream in = null;
        try {
            in = zipFile.getInputStream(entry);
            String result = env.fileSystem().writeFile(fullPath, in);
            // Success means the file system returned a non-null result from the write.
            return result != null;
        } catch (Exception e) {
            ctx.error(R.string.general_error, e.getMessage());
            return false;
        } finally {
            // The entry stream is closed on every path, including failures.
            closeQuietly(in);
        }
    }

    /**
     * Splits only on '/', the separator zip entry names use.
     */
    private static boolean staysInsideRoot(String entryName) {
        for (String part : entryName.split("/")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "/a/b" gives "/a"; "/a" and "a" both give null, because a slash at index 0 or no
     * slash at all has no parent here.
     */
    public final String parentPath(String path) {
        int slash = path.lastIndexOf("/");
        if (slash > 0) {
            return path.substring(0, slash);
        }
        return null;
    }

    // ---- resource management ------------------------------------------------

    public void closeQuietly(Closeable closeable) {
        // A null argument is ignored.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public void closeZip(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public abstract String resolveOutputPath(Activity activity, PatchEnvironment env,
                                             ZipFile zipFile, IPatchContext ctx);
}
