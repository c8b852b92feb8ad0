/*
 * Runs a patch script in two passes. The first pass reads the file line by line: each trimmed
 * header line creates a task that parses the rest of its block itself, and any other non-empty
 * line is reported as unparsable. The second pass walks the tasks in order, skips those whose
 * canApply is false, resolves each one's output and, for a GOTO, jumps to the task whose name
 * equals that output. Errors go into one shared list through error(), which the tasks also reach
 * through IPatchContext.
 */
package com.ixtetix.apkeditor.patch;

import android.app.Activity;
import android.content.Context;

import app.environment.PatchEnvironment;
import app.patch.LineReader;
import app.patch.PatchTask;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.patch.interfaces.IPatchContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tasks.DummyPatch;
import tasks.GotoPatch;
import tasks.RemoveFilesPatch;

/**
 * Runs a patch script on a decode folder: parses its [DUMMY], [GOTO] and [REMOVE_FILES] blocks,
 * then applies them in order, following each GOTO once. Errors are collected as text.
 */
public class PatchRunner implements IPatchContext {
    private final Context context;
    private final PatchEnvironment env;
    /**
     * Looked up by getVariableValue; the map is kept as given, not copied.
     */
    private final Map<String, String> variables;
    /**
     * Filled during parsing, so getPatchNames already holds every named task by the time the
     * second pass runs.
     */
    private final List<String> patchNames = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public PatchRunner(Context context, String decodeRoot, Map<String, String> variables) {
        this.context = context;
        this.env = new PatchEnvironment(decodeRoot);
        this.variables = variables;
    }

    /** Parses and applies the script file; returns the errors (empty when all went well). */
    public List<String> run(String scriptPath) throws IOException {
        List<PatchTask> tasks = new ArrayList<>();
        try (LineReader reader = new LineReader(new InputStreamReader(
                new FileInputStream(scriptPath), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                // newTask compares the whole trimmed line, so a header with trailing text or a
                // different case is not a task and falls through to the cannot-parse error.
                PatchTask task = newTask(line);
                if (task != null) {
                    // apply gets the same reader, so the lines it takes for its block are not seen
                    // again by this loop; the next readLine continues after them.
                    task.apply(reader, this);
                    tasks.add(task);
                    if (task.getName() != null) {
                        patchNames.add(task.getName());
                    }
                } else if (!line.isEmpty()) {
                    // Blank lines are skipped silently; any other line is reported with the
                    // reader's position and the line text as format arguments.
                    error(R.string.patch_error_cannot_parse, reader.getOrder(), line);
                }
            }
        }
        // Tasks get a null activity when the runner was built from a Context that is not an
        // Activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Set<PatchTask> followed = new HashSet<>();
        for (int i = 0; i < tasks.size(); i++) {
            PatchTask task = tasks.get(i);
            if (!task.canApply(this)) {
                continue;
            }
            String output;
            try {
                output = task.resolveOutputPath(activity, env, null, this);
            } catch (UncheckedIOException e) {
                error(R.string.general_error, e.getMessage());
                continue;
            }
            // A GOTO continues at the named patch; each GOTO is followed once, so a jump back ends.
            if (task instanceof GotoPatch && followed.add(task)) {
                for (int j = 0; j < tasks.size(); j++) {
                    if (output.equals(tasks.get(j).getName())) {
                        // Set to j - 1 because the loop's i++ then lands on j, so the named task
                        // runs next; for example, a GOTO at index 4 that names the task at index 1
                        // sets i to 0, and the run resumes at 1. If no name matches, the run goes
                        // on after the GOTO.
                        i = j - 1;
                        break;
                    }
                }
            }
        }
        return errors;
    }

    private static PatchTask newTask(String header) {
        switch (header) {
            case "[DUMMY]":
                return new DummyPatch();
            case "[GOTO]":
                return new GotoPatch();
            case "[REMOVE_FILES]":
                return new RemoveFilesPatch();
            default:
                return null;
        }
    }

    /** Paths of removed entries that were not on disk (only in the APK). */
    public List<String> getRemovedEntries() {
        return env.fileSystem().getRemovedEntries();
    }

    @Override
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    @Override
    public void error(int resId, Object... args) {
        errors.add(context.getString(resId, args));
    }

    @Override
    public List<String> getPatchNames() {
        return patchNames;
    }

    @Override
    public String getDecodeRootPath() {
        return env.getDecodeRootPath();
    }
}
