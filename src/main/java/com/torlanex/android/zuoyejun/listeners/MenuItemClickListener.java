/*
 * Handles each menu click in two steps: TrackingUtils.recordWidgetClick logs the item's title for
 * the tag's screen, then the subclass's onMenuItemClicked runs.
 */
package com.torlanex.android.zuoyejun.listeners;

import android.app.Activity;
import android.view.MenuItem;

import com.torlanex.android.zuoyejun.utils.TrackingUtils;

/**
 * Menu item listener that records the click for the screen named by tag, then hands the item to
 * onMenuItemClicked.
 */
public abstract class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private Activity activity;
    private String tag;

    public MenuItemClickListener(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // String.valueOf turns a null title into the text "null" instead of failing.
        TrackingUtils.recordWidgetClick(activity, String.valueOf(item.getTitle()), tag);
        onMenuItemClicked(item);
        // Returning true marks the click as handled, so no further handling of the item follows.
        return true;
    }

    public abstract void onMenuItemClicked(MenuItem item);
}
