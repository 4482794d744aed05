/*
 * Plain data for one popup menu cell: title, icon resource and optional tint color resource.
 */
package com.lm.android.widgets.popupmenu;

public class CustomPopupMenuItem {
    public String title;
    public int resId;
    public int colorRes;

    /**
     * Leaves colorRes at 0, so the adapter falls back to its default tint.
     */
    public CustomPopupMenuItem(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public CustomPopupMenuItem(String title, int resId, int colorRes) {
        this.title = title;
        this.resId = resId;
        this.colorRes = colorRes;
    }
}
