/*
 * One callback with the entered text as a String.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * Told the text a dialog's input was completed with.
 */
public interface InputCompleteListener {
    void onInputComplete(String content);
}
