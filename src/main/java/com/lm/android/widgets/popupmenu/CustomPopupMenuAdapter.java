/*
 * Binds a list of CustomPopupMenuItem to grid cells inflated from a layout whose item view is a
 * TabButtonView, each showing a title and a tinted icon. Cell clicks are passed to the click
 * listener as the item's position.
 */
package com.lm.android.widgets.popupmenu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lm.android.utils.R;
import com.lm.android.widgets.TabButtonView;

import java.util.List;

public class CustomPopupMenuAdapter extends RecyclerView.Adapter<CustomPopupMenuAdapter.MenuHolder> {

    private List<CustomPopupMenuItem> menuItems;
    private OnCustomPopupMenuClickListener clickListener;

    public CustomPopupMenuAdapter(List<CustomPopupMenuItem> menuItems, OnCustomPopupMenuClickListener clickListener) {
        this.menuItems = menuItems;
        this.clickListener = clickListener;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but attachToRoot false lets the RecyclerView supply layout params
        // and add the view itself.
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .popup_menuitem_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, final int position) {
        holder.icon.setupText(menuItems.get(position).title, 0, 0);
        // colorRes 0 means no tint was chosen, so the shared default menu tint is used instead.
        if (menuItems.get(position).colorRes != 0) {
            holder.icon.setupImage(menuItems.get(position).resId, menuItems.get(position).colorRes);
        } else {
            holder.icon.setupImage(menuItems.get(position).resId, R.color.custom_popup_menu_item_color_tint);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, and the listener receives only that
                // index.
                clickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Caches the TabButtonView found under R.id.item so binding skips repeated lookups.
     */
    class MenuHolder extends RecyclerView.ViewHolder {
        public TabButtonView icon;

        public MenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item);
        }
    }
}
