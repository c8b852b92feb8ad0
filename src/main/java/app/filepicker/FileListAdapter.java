/*
 * Shows the contents of one directory as a RecyclerView list of FileEntry rows and keeps that
 * listing in step with navigation, deletes and renames. loadDirectory fills the shared entries
 * list and sets currentDirectory, while navigateTo filters the path first and then refreshes the
 * view. Writers change entries inside a lock on that list; binding reads it directly and asks the
 * FileInfoProducer for each file's icon and detail text relative to currentDirectory. Taps and
 * long presses are passed to the ItemActionListener by row position.
 */
package app.filepicker;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetix.apk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import files.FilePathUtils;
import files.FileEntry;
import files.FileEntryComparator;

import storage.CacheDirs;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    /**
     * Rows in display order. When present, ".." is always at index 0. Every writer locks on this
     * list.
     */
    public final List<FileEntry> entries;
    public final ItemActionListener listener;
    public final String rootPath;
    public final FileInfoProducer producer;
    public String currentDirectory;

    public FileListAdapter(
            final ItemActionListener listener,
            final String rootPath,
            final String currentDirectory,
            final FileInfoProducer producer
    ) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(rootPath, "rootPath");
        Intrinsics.checkNotNullParameter(currentDirectory, "currentDirectory");
        Intrinsics.checkNotNullParameter(producer, "producer");
        this.listener = listener;
        this.rootPath = rootPath;
        this.currentDirectory = currentDirectory;
        this.producer = producer;
        this.entries = new ArrayList<>();
        // Runs before any observer is attached, so no change notification is needed here.
        loadDirectory(this.currentDirectory);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_file, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final FileEntry e = entries.get(position);
        holder.getNameView().setText(e.name);
        // The ".." check must come before the directory check, because the parent row is also
        // marked as a directory.
        if (Intrinsics.areEqual(e.name, "..")) {
            holder.getIconView().setImageResource(R.drawable.round_reply_blue_24);
        } else if (e.isDirectory) {
            holder.getIconView().setImageResource(R.drawable.round_folder_blue_24);
        } else {
            final Drawable icon = producer.getIcon(currentDirectory, e);
            if (icon != null) {
                holder.getIconView().setImageDrawable(icon);
            } else {
                holder.getIconView().setImageResource(R.drawable.round_insert_drive_file_24);
            }
        }
        // A null detail hides the view with GONE, so rows without details take no space for it.
        final String detail1 = producer.getDetail(currentDirectory, e);
        if (detail1 != null) {
            holder.getDetailView().setText(detail1);
            holder.getDetailView().setVisibility(View.VISIBLE);
        } else {
            holder.getDetailView().setVisibility(View.GONE);
        }
        // The position is captured when the row is bound; both listeners get that index, not a
        // later lookup.
        holder.itemView.setOnClickListener(v -> {
            listener.onItemClick(position);
        });
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(position);
            // Returning true consumes the long press, whatever the listener's own boolean result
            // is.
            return true;
        });
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the file after a remove or
        // rename.
        return position;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Copies the rows into target under the same lock the writers use and returns the directory
     * they belong to. A null target just returns the directory.
     */
    public final String collectEntries(List<FileEntry> target) {
        synchronized (entries) {
            if (target != null) {
                target.addAll(entries);
            }
            return currentDirectory;
        }
    }

    /**
     * Removes only the first row whose name matches fileName. If none matches, the list is left as
     * it is but the view is still refreshed.
     */
    public final void removeEntry(String parent, String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        synchronized (entries) {
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                FileEntry entry = entries.get(i);
                if (Intrinsics.areEqual(entry.name, fileName)) {
                    entries.remove(i);
                    break;
                }
            }
        }
        // The notification is sent after the lock is released.
        notifyDataSetChanged();
    }

    /**
     * Renames the first row whose name matches fileName, changing the entry in place, so its
     * position and sort order stay the same.
     */
    public final void renameEntry(String parent, String fileName, String newName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        synchronized (entries) {
            for (FileEntry entry : entries) {
                if (Intrinsics.areEqual(entry.name, fileName)) {
                    entry.name = newName;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void navigateTo(String path) {
        if (path != null) {
            // Paths that lie above the root directory are not opened.
            boolean pathMatchesRoot = StringsKt.startsWith(rootPath, path, false);
            if (!pathMatchesRoot || Intrinsics.areEqual(path, rootPath)) {
                loadDirectory(path);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A path that does not exist falls back to rootPath. This method does not notify observers;
     * callers such as navigateTo do that.
     */
    public final void loadDirectory(String rawPath) {
        synchronized (entries) {
            File resolved = new File(rawPath);
            String basePath = rawPath;
            if (!resolved.exists()) {
                basePath = rootPath;
                resolved = new File(basePath);
            }
            File[] files = resolved.listFiles();
            // listFiles returns null for a directory that cannot be read or is not a directory, so
            // the old rows are cleared only once a new listing exists.
            if (files != null) {
                entries.clear();
                for (File file : files) {
                    final FileEntry e = new FileEntry();
                    e.name = file.getName();
                    e.isDirectory = file.isDirectory();
                    if (!e.isDirectory) {
                        e.size = file.length();
                    } else {
                        // A size of -1 marks a directory, because a directory has no file length.
                        e.size = -1L;
                    }
                    entries.add(e);
                }
                // Sorting happens before ".." is inserted, so the comparator never moves the
                // parent row away from the top.
                CollectionsKt.sortWith(entries, new FileEntryComparator());
                if (!Intrinsics.areEqual(basePath, rootPath)) {
                    final FileEntry parent = new FileEntry();
                    parent.name = "..";
                    parent.isDirectory = true;
                    parent.size = -1L;
                    entries.add(0, parent);
                }
                currentDirectory = basePath;
            } else {
                // The directory cannot be listed: show a single entry for it relative to the root directory.
                String rootDir = CacheDirs.getRootDirectory();
                Intrinsics.checkNotNullExpressionValue(rootDir, "getRootDirectory()");
                boolean isSubdirectory = FilePathUtils.isUnderRoot(basePath, rootDir);
                // When basePath is outside the cache root directory, both entries and
                // currentDirectory keep their previous values.
                if (isSubdirectory) {
                    entries.clear();
                    final FileEntry entry = new FileEntry();
                    String rootDirectory = CacheDirs.getRootDirectory();
                    Intrinsics.checkNotNullExpressionValue(rootDirectory, "getRootDirectory()");
                    entry.name = FilePathUtils.getRelativePath(basePath, rootDirectory);
                    entry.isDirectory = true;
                    entry.size = -1L;
                    entries.add(entry);
                    if (!Intrinsics.areEqual(basePath, rootPath)) {
                        final FileEntry parent = new FileEntry();
                        parent.name = "..";
                        parent.isDirectory = true;
                        parent.size = -1L;
                        entries.add(0, parent);
                    }
                    currentDirectory = basePath;
                }
            }
        }
    }

    /**
     * Caches the icon, name and detail views of one inflated item_file row, so binding does not
     * look them up again.
     */
    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView detailView;

        public FileViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.icon = view.findViewById(R.id.file_icon);
            Intrinsics.checkNotNullExpressionValue(this.icon, "view.findViewById(R.id.file_icon)");
            this.nameView = view.findViewById(R.id.filename);
            Intrinsics.checkNotNullExpressionValue(this.nameView, "view.findViewById(R.id.filename)");
            this.detailView = view.findViewById(R.id.detail1);
            Intrinsics.checkNotNullExpressionValue(this.detailView, "view.findViewById(R.id.detail1)");
        }

        public final ImageView getIconView() {
            return icon;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getDetailView() {
            return detailView;
        }
    }

    /**
     * Receives row positions from the click handlers attached in onBindViewHolder.
     */
    public interface ItemActionListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
