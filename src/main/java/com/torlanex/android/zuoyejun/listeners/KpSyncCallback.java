/*
 * Two no-argument callbacks, one for each outcome.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * Result of syncing a knowledge point file from the server.
 */
public interface KpSyncCallback {
    void onSyncSuccess();

    void onSyncFailed();
}
