/*
 * Stand-in for FlexibleAdapter 5.0.0-rc1 (eu.davidea.flexibleadapter, not served by any registry):
 * a vertical LinearLayoutManager; smoothScrollToPosition (used when an item expands) scrolls
 * smoothly, as LinearLayoutManager does. Written from the callers (activities/homework/kp).
 */
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Keeps LinearLayoutManager's smooth scroll, where FlexibleAdapter's uses its own scroller.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
