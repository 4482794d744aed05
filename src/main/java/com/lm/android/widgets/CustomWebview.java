/*
 * A WebView that runs its normal touch handling but reports every touch event as not consumed.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebview extends WebView {
    public CustomWebview(Context context) {
        super(context);
    }

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super.onTouchEvent runs inside the log call, so the WebView still reacts to the event.
     * Returning false on a down event means the rest of that gesture is not delivered to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("customwebview","touchevent"+super.onTouchEvent(event));
        return false;
    }


}
