/*
 * Single no-argument callback for leaving the guide pages.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * Implemented by the launch screen: the last guide page asks it to go on into the app.
 */
public interface SplashFinishListener {
    void onSplashFinished();
}
