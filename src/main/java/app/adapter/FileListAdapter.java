/*
 * Holds a growing list of path strings for a ListView. addItem appends one path and notifies the
 * list, and getView turns each path into a File only to split it into a file name and a parent
 * folder. The row index doubles as the item id.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.apk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A ListView adapter of file paths: each row shows the file name and its folder. */
public class FileListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> paths = new ArrayList<>();

    public FileListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call notifies the list, so adding many paths in a loop notifies once per path.
     */
    public void addItem(String path) {
        paths.add(path);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below is set again each time and no
        // text from an earlier path is left.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        // For a bare name such as "a.apk", getName is "a.apk" and getParent returns null.
        File file = new File(paths.get(position));
        ((ImageView) view.findViewById(R.id.file_icon)).setImageResource(R.drawable.round_insert_drive_file_24);
        ((TextView) view.findViewById(R.id.filename)).setText(file.getName());
        ((TextView) view.findViewById(R.id.detail1)).setText(file.getParent());
        return view;
    }
}
