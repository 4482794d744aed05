/*
 * Single no-argument hook that runs when the link is tapped.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * An action started from a tapped link (ClickSpan).
 */
public interface ActionCallback {
    void onAction();
}
