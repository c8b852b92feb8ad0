/*
 * ItemAdapter uses getType as the view type and builds each holder from getLayoutRes and
 * createViewHolder of the first item with that type.
 */
package app.recycler;

import android.view.View;

import androidx.annotation.NonNull;

import app.adapter.ItemAdapter;

/**
 * One row of an ItemAdapter: its view type, its layout, and the holder that binds it.
 */
public abstract class RecyclerItem<VH extends ItemAdapter.ItemViewHolder<?>> {
    public abstract int getType();

    public abstract int getLayoutRes();

    public abstract VH createViewHolder(@NonNull View v);
}
