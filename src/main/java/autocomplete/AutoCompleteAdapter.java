/*
 * Keeps a history of strings for an autocomplete dropdown, stored in the app preferences under the
 * given key as one newline-separated string. The constructor loads that string into items and
 * copies it into displayed, which the adapter methods read. ListFilter builds a filtered copy of
 * items, and publishResults swaps it into displayed. addEntry rewrites items and the stored
 * string, but displayed changes only on the next filter run.
 */
package autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtetix.apk.R;
import com.ixtetix.common.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
    public final Context context;
    public final ListFilter filter;

    public final String prefKey;
    public String[] items;
    public List<String> displayed;

    public AutoCompleteAdapter(Context ctx, String prefKey) {
        this.context = ctx;
        this.prefKey = prefKey;
        this.filter = new ListFilter();

        String content = App.getPreferences().getString(prefKey, "");
        // An empty or missing preference gives no entries, because splitting an empty string would
        // give one empty entry.
        items = !content.equals("") ? content.split("\n") : new String[0];
        displayed = new ArrayList<>();
        Collections.addAll(displayed, items);
    }

    @Override
    public int getCount() {
        return displayed.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return displayed.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String label = displayed.get(position);

        AutoCompleteAdapter.ViewHolder holder;

        // A recycled row already carries its ViewHolder as the tag, so the label view is looked up
        // only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_autocomplete, null);
            holder = new AutoCompleteAdapter.ViewHolder();
            holder.label = convertView.findViewById(R.id.filename);
            convertView.setTag(holder);
        } else {
            holder = (AutoCompleteAdapter.ViewHolder) convertView.getTag();
        }

        holder.label.setText(label);

        return convertView;
    }

    // Puts the entry first, drops its older duplicate and keeps at most 32 entries
    public void addEntry(String entry) {
        ArrayList<String> finalList = new ArrayList<>();
        finalList.add(entry);
        StringBuilder finalString = new StringBuilder();
        finalString.append(entry);
        // i counts the entries already kept, starting at 1 for the new entry, and the loop stops
        // when it reaches 32. For stored items b, a, c and entry a, the result is a, b, c, saved
        // as a\nb\nc.
        int i = 1;
        for (String s: items) {
            if (!s.equals(entry)) {
                finalList.add(s);
                finalString.append("\n");
                finalString.append(s);
                i += 1;
                if (i >= 32)
                    break;
            }
        }
        items = finalList.toArray(new String[finalList.size()]);
        // apply writes the preference asynchronously, while items is already updated in memory.
        App.getPreferences().edit().putString(prefKey, finalString.toString()).apply();
    }

    public static class ViewHolder {
        public AppCompatTextView label;
    }

    public class ListFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence cs) {
            // A null constraint returns a copy of every entry in stored order, with no matching.
            if (cs == null) {
                int listsz = items.length;
                ArrayList<String> list = new ArrayList<>(listsz);

                Collections.addAll(list, items);

                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();

                return results;
            }

            // Matching is a case-insensitive substring test, so the term ap keeps both Apple and
            // map, in their stored order.
            String term = cs.toString().toLowerCase();
            FilterResults results = new FilterResults();

            int listsz = items.length;
            ArrayList<String> list = new ArrayList<>(listsz);

            for (int i = 0; i < listsz; i++) {
                String item = items[i];
                if (item.toLowerCase().contains(term))
                    list.add(item);
            }

            results.values = list;
            results.count = list.size();

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because both branches of performFiltering store an ArrayList of
            // strings in values.
            displayed = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
