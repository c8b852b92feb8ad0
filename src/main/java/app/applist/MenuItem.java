/*
 * A list entry for one main-menu item, holding a menu id and optional icon and title resource ids.
 * The recycler framework creates a MenuViewHolder from the main_list_item layout. bind copies the
 * resources into that holder's views, and unbind clears them again.
 */
package app.applist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtetix.apk.R;

import java.util.List;

import app.adapter.ItemAdapter;
import app.recycler.RecyclerItem;

public class MenuItem extends RecyclerItem<MenuItem.MenuViewHolder> {
    /**
     * Identifies the entry; in this class only getMenuId reads it.
     */
    public int menuId;
    /**
     * A null icon or title leaves that view as bind finds it, which after unbind is empty.
     */
    @Nullable
    public Integer iconRes;
    @Nullable
    public Integer titleRes;

    public MenuItem(int menuId, @Nullable Integer iconRes, @Nullable Integer titleRes) {
        this.menuId = menuId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public final int getMenuId() {
        return this.menuId;
    }

    @Nullable
    public final Integer getIconRes() {
        return this.iconRes;
    }

    public final void setIconRes(@Nullable Integer iconRes) {
        this.iconRes = iconRes;
    }

    @Nullable
    public final Integer getTitleRes() {
        return this.titleRes;
    }

    public final void setTitleRes(@Nullable Integer titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public int getType() {
        // Every MenuItem reports the same view type, so rows of this kind can share recycled
        // holders.
        return R.id.main_menu_container;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.main_list_item;
    }

    @Override
    public MenuItem.MenuViewHolder createViewHolder(@NonNull View v) {
        return new MenuViewHolder(v);
    }

    public static final class MenuViewHolder extends ItemAdapter.ItemViewHolder<MenuItem> {
        public ImageView icon;
        public TextView title;

        @Override
        public void bind(@NonNull MenuItem item, @NonNull List<? extends Object> payloads) {
            Integer res = item.getIconRes();
            if (res != null) {
                this.icon.setImageResource(res);
            }

            res = item.getTitleRes();
            if (res != null) {
                this.title.setText(res);
            }

        }

        @Override
        public void unbind(@NonNull MenuItem item) {
            // This clears the row's views; the item keeps its ids for its next bind.
            this.icon.setImageDrawable(null);
            this.title.setText(null);
        }

        public MenuViewHolder(@NonNull View view) {
            super(view);
            // The views are looked up once per holder. main_list_item must define menu_icon as an
            // ImageView and menu_title as a TextView.
            this.icon = view.findViewById(R.id.menu_icon);
            this.title = view.findViewById(R.id.menu_title);
        }
    }
}
