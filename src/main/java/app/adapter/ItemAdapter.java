/*
 * Adapts a caller-owned list of RecyclerItems to a RecyclerView, with each item's getType as its
 * view type. The first item of a type supplies the layout and holder for every row of that type.
 * Binding stores the item on its holder so that recycling can unbind the same item. A tap on a row
 * reports the item bound to it at that moment.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.recycler.RecyclerItem;

/**
 * A RecyclerView adapter over RecyclerItems: each item gives its view type, layout and holder, and
 * a tap on a row is passed to the click callback.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(RecyclerItem<?> item);
    }

    // Kept by reference, not copied, so the caller changes the list and notifies the adapter
    // itself.
    private final List<? extends RecyclerItem<?>> items;
    private final OnItemClickListener listener;

    public ItemAdapter(List<? extends RecyclerItem<?>> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Searches for the first item with this type; items that share a type must share a layout
        // and holder class, because any of them may later be bound into this holder.
        for (RecyclerItem<?> item : items) {
            if (item.getType() == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
                return item.createViewHolder(view);
            }
        }
        // Reached only when no current item has the requested type.
        throw new IllegalArgumentException("No item of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Delegates with an empty list so that bind never receives null payloads.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        RecyclerItem<?> item = items.get(position);
        // Kept so that onViewRecycled can hand the same item to unbind.
        holder.item = item;
        holder.bind(item, payloads);
        // The click listener is replaced on every bind, so a tap reports the item shown now and
        // not one the holder showed before it was recycled.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        // Undoes the last bind for the recorded item, then clears the reference so the holder
        // keeps no stale item.
        holder.unbind(holder.item);
        holder.item = null;
    }

    public abstract static class ItemViewHolder<T> extends RecyclerView.ViewHolder {
        T item;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(@NonNull T item, @NonNull List<? extends Object> payloads);

        public abstract void unbind(@NonNull T item);
    }
}
