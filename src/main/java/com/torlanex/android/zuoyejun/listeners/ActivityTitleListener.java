package com.torlanex.android.zuoyejun.listeners;

/**
 * Implemented by the hosting activity so that a fragment can set the screen title.
 */
public interface ActivityTitleListener {
    /**
     * @param title a String or a string resource id (Integer)
     */
    void setActivityTitleFromFragment(Object title);
}
