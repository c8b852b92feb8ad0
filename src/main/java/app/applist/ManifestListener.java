/*
 * Callbacks for manifest edits; LineActionDialog calls deleteSection and toasts any non-null
 * result.
 */
package app.applist;

public interface ManifestListener {
    /** content: the new text of the whole manifest. */
    void onManifestChanged(String content);

    /** Returns null when the section was deleted, else the message to show. */
    String deleteSection(ManifestLine line);
}
