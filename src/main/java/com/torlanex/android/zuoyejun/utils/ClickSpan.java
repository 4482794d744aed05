/*
 * Shows a tap on styled text by running the ActionCallback given to the constructor; it ignores
 * which view was tapped, and the stored label is not read here.
 */
package com.torlanex.android.zuoyejun.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import com.torlanex.android.zuoyejun.listeners.ActionCallback;

public class ClickSpan extends ClickableSpan {
    private String label;
    private ActionCallback listener;

    public ClickSpan(String label, ActionCallback listener) {
        this.label = label;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onAction();
    }
}
