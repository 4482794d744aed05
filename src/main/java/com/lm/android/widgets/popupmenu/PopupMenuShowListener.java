/*
 * Notified after a popup menu has been asked to show.
 */
package com.lm.android.widgets.popupmenu;

public interface PopupMenuShowListener {
    void onShow();
}
