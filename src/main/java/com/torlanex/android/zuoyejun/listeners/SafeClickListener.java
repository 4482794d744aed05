/*
 * Keeps the time of the last accepted click per listener instance, so views that share one
 * instance also share the 500 ms gap.
 */
package com.torlanex.android.zuoyejun.listeners;

import android.os.SystemClock;
import android.view.View;

import com.torlanex.android.zuoyejun.utils.TrackingUtils;

/**
 * Click listener that records each click for the screen named by currentView and drops a click
 * that follows the previous one too soon (a double tap), so an action is not started twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private String currentView;
    private long lastClickTime;

    public SafeClickListener(String currentView) {
        this.currentView = currentView;
    }

    @Override
    public void onClick(View view) {
        // elapsedRealtime does not jump when the wall clock is changed, so the gap is measured
        // reliably.
        long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means no click yet. With a click accepted at 10000 ms, one at 10300 is
        // dropped (300 < 500) and one at 10550 passes. Dropped clicks are neither recorded nor
        // handled.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        TrackingUtils.recordViewClick(view.getContext(), view, currentView);
        onSafeClick(view);
    }

    public abstract void onSafeClick(View view);
}
