/*
 * Binds project entries to rows of the list layout and opens the APK editor activity when a valid
 * row is tapped. Each row shows the project's name, its APK path or an error, its icon and its
 * last-modified time. The activity, held weakly, supplies inflation, strings, the editor launch
 * and the delete button's click listener. Two entries count as the same project when their names
 * match, which drives how updateItems merges lists, while updateIcons matches by APK path instead.
 * A project whose decode directory or APK file is missing shows its error in red, and tapping it
 * shows a toast instead of opening the editor.
 */
package com.ixtetix.apkeditor.prj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixtetix.apk.R;
import com.ixtetix.apkeditor.activities.ApkInfoExActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.util.IntentExtras;

public class ProjectListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final WeakReference<ProjectListActivity> activityRef;
    public final List<ProjectInfo> items = new ArrayList<>();
    /**
     * Created on the first formatTime call and reused for every row after that.
     */
    public SimpleDateFormat dateFormat;

    public ProjectListAdapter(ProjectListActivity activity, List<ProjectInfo> items) {
        activityRef = new WeakReference<>(activity);
        // Copies the elements into the adapter's own list, so later removals and additions do not
        // change the caller's list.
        this.items.addAll(items);
    }

    @SuppressLint("SimpleDateFormat")
    public final String formatTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same project can get a different id after
        // updateItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectInfo info = items.get(position);
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; its looked-up children are
        // stored in the view's tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.item_applist, null);

            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.app_icon);
            holder.nameText = convertView.findViewById(R.id.app_name);
            holder.descText1 = convertView.findViewById(R.id.app_desc1);
            holder.descText2 = convertView.findViewById(R.id.app_desc2);
            holder.deleteButton = convertView.findViewById(R.id.menu_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (info.icon != null) {
            holder.iconView.setImageDrawable(info.icon);
        }

        holder.nameText.setText(info.projectName);

        // DESC 1
        String desc1Text = null;
        // An error message takes the place of the APK path, so a broken project shows why instead
        // of where.
        String errorText = getErrorText(info);
        if (errorText != null) {
            desc1Text = errorText;
        } else {
            desc1Text = info.apkPath;
        }
        if ("".equals(desc1Text)) {
            holder.descText1.setVisibility(View.GONE);
        } else {
            holder.descText1.setVisibility(View.VISIBLE);
            holder.descText1.setText(desc1Text);
        }

        // 设置颜色
        if (errorText != null) {
            // The row's original text color is saved in the tag once, before it is first turned
            // red. Saving it after setTextColor would store red, and a recycled row reused for a
            // valid project could never get its normal color back.
            if (holder.descText1.getTag() == null) {
                int defaultColor = holder.descText1.getCurrentTextColor();
                holder.descText1.setTag(defaultColor);
            }
            holder.descText1.setTextColor(0xffcc0000);
        } else {
            Integer defaultColorTag = (Integer) holder.descText1.getTag();
            if (defaultColorTag != null) {
                holder.descText1.setTextColor(defaultColorTag);
            }
        }

        holder.descText2.setText(formatTime(info.lastModified)); // 显示本地时间
        holder.descText2.setVisibility(View.VISIBLE);

        holder.deleteButton.setVisibility(View.VISIBLE);
        // Storing the position lets the activity's click handler tell which project's delete
        // button was pressed.
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(activityRef.get());

        return convertView;
    }

    public void updateIcons(Map<String, Drawable> icons) {
        // Matches by APK path, so every project sharing a path gets the same icon, and paths with
        // no matching project are ignored.
        for (Map.Entry<String, Drawable> entry : icons.entrySet()) {
            String path = entry.getKey();
            Drawable icon = entry.getValue();
            for (ProjectInfo item : items) {
                if (path.equals(item.apkPath)) {
                    item.icon = icon;
                }
            }
        }
    }

    public void updateItems(List<ProjectInfo> newInfos) {
        // Drops projects whose names are absent from the new list, then appends names not yet
        // present. Kept entries stay as the old objects with their old icon and time. For example,
        // [A, B] merged with [B, C] gives [B (old object), C].
        items.removeIf(oldItem -> isMissingFrom(newInfos, oldItem));
        for (ProjectInfo newItem : newInfos) {
            if (!items.contains(newItem)) {
                items.add(newItem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 检测是否存在
        String errorText = getErrorText(items.get(position));
        // A project with a missing directory or APK cannot be opened; the user sees the reason
        // instead.
        if (errorText != null) {
            Toast.makeText(activityRef.get(), errorText, Toast.LENGTH_LONG).show();
            return;
        }
        // 启动编辑窗口
        Intent intent = new Intent(activityRef.get(), ApkInfoExActivity.class);
        // Only the project name is passed; the editor gets everything else from it.
        IntentExtras.putString(intent, "projectName", items.get(position).projectName);
        activityRef.get().startActivity(intent);
    }

    @Nullable
    public final String getErrorText(ProjectInfo info) {
        String errorText = null;
        // Both paths are checked. When both are missing, the APK message overwrites the directory
        // one, so it wins.
        if (!new File(info.decodeDir).exists()) {
            String format = activityRef.get().getString(R.string.prj_error_decode_dir_notfound);
            errorText = String.format(format, info.decodeDir);

        }
        if (!new File(info.apkPath).exists()) {
            String format = activityRef.get().getString(R.string.prj_error_apk_notfound);
            errorText = String.format(format, info.apkPath);
        }
        return errorText;
    }

    /**
     * 检查集合中是否存在指定的项目,如果不存在则返回true
     */
    public static boolean isMissingFrom(List<ProjectInfo> projectInfos, ProjectInfo info) {
        // contains uses ProjectInfo.equals, so this compares project names only.
        return !projectInfos.contains(info);
    }

    public static class ProjectInfo {
        public Drawable icon;
        public String projectName;
        public String apkPath;
        public String decodeDir;
        public long lastModified;

        public ProjectInfo(String projectName, String apkPath, String decodeDir, long lastModified) {
            this.projectName = projectName;
            this.apkPath = apkPath;
            this.decodeDir = decodeDir;
            this.lastModified = lastModified;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ProjectInfo) {
                // Equality looks only at projectName; the paths, icon and time play no part.
                return projectName.equals(((ProjectInfo) obj).projectName);
            }
            return false;
        }
    }

    public static class ViewHolder {
        public AppCompatImageView iconView;
        public AppCompatTextView nameText;
        public AppCompatTextView descText1;
        public AppCompatTextView descText2;
        public AppCompatImageButton deleteButton;
    }
}
