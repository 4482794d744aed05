/*
 * Single callback carrying true when the submission is marked zan, false otherwise.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * Implemented by the grading activity: a grading page reports whether the loaded submission is
 * recommended (zan).
 */
public interface GradingPageListener {
    void onZanSelected(boolean isZanSelected);
}
