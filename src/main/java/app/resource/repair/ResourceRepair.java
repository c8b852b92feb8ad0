/*
 * Builds three fixers on the same folder and error output and runs them in a fixed order. Each
 * fixer that reports work is run; its replacements are merged into one map, and a message is kept
 * when it made changes. The caller gets the messages, and the merged map stays in replacements.
 */
package app.resource.repair;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repairs a decode folder after a failed resource build: runs each fixer that finds its errors in
 * the build's output and collects what the fixers report.
 */
public class ResourceRepair {
    /** Per file: original attribute value to its escaped form, filled by run(). */
    public final Map<String, Map<String, String>> replacements = new HashMap<>();
    private final String decodeRoot;
    private final String errorOutput;

    public ResourceRepair(String decodeRoot, String errorOutput) {
        this.decodeRoot = decodeRoot;
        this.errorOutput = errorOutput;
    }

    /**
     * Returns the describe() text of each fixer that changed something; empty when none did.
     */
    public List<String> run(Context context) {
        // The steps run in this order on the same folder. All of them see the same error output,
        // which is not produced again after an earlier step has run.
        FixStep[] steps = {
                new InvalidNameFixer(decodeRoot, errorOutput),
                new CaseConflictFixer(decodeRoot, errorOutput),
                new AttributeCharFixer(decodeRoot, errorOutput, null)
        };
        List<String> messages = new ArrayList<>();
        for (FixStep step : steps) {
            if (!step.hasWork()) {
                continue;
            }
            step.run();
            if (step.getReplacements() != null) {
                // putAll replaces a file's whole map, so when two steps report the same file, the
                // later step's map wins.
                replacements.putAll(step.getReplacements());
            }
            if (step.hasChanges()) {
                messages.add(step.describe(context));
            }
        }
        return messages;
    }
}
