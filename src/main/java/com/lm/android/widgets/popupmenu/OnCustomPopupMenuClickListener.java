/*
 * Receives the position of a tapped popup menu item.
 */
package com.lm.android.widgets.popupmenu;

public interface OnCustomPopupMenuClickListener {
    void onItemClick(int position);
}
