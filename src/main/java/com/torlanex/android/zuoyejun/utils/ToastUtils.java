/*
 * Shows short toasts through one shared Toast that every caller reuses. A new message replaces the
 * text of the toast already on screen instead of queuing another one. cancelToast hides that toast
 * and drops the instance, so the next call builds a fresh one.
 */
package com.torlanex.android.zuoyejun.utils;

import android.content.Context;
import android.widget.Toast;

import com.lm.android.utils.StringUtils;

public class ToastUtils {
    /**
     * Shared by all callers. obtainToast creates it on first use and cancelToast clears it.
     */
    private static Toast toast;

    /**
     * 显示 string 资源id 的 toast
     *
     * @param context 上下文
     * @param resId   资源id
     */
    public static void showResToast(Context context, int resId) {

        if (context != null) {
            Toast resToast = obtainToast(context, resId, null, Toast.LENGTH_SHORT);
            if (resToast != null) {
                resToast.show();
            }
        }
    }

    /**
     * 显示char sequence 资源的toast
     *
     * @param context 上下文
     * @param text    资源text
     */
    public static void showToast(Context context, CharSequence text) {

        if (context != null && text != null) {
            Toast textToast = obtainToast(context, 0, text, Toast.LENGTH_SHORT);
            if (textToast != null) {
                textToast.show();
            }
        }
    }

    /**
     * 取消 toast
     */
    public static void cancelToast() {

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    /**
     * 复用同一个 Toast 实例，没有可显示的内容时可能返回 null
     */
    protected static Toast obtainToast(Context context, int resId, CharSequence text, int duration) {

        if (toast == null) {

            // On first use, a positive resId builds the toast, then a non-empty text builds it
            // again, so the text wins if both are given. With resId 0 and empty text nothing is
            // built and null is returned, which both show methods check before showing.
            if (resId > 0) {
                toast = Toast.makeText(context, resId, duration);
            }

            if (!StringUtils.isEmpty(text)) {
                toast = Toast.makeText(context, text, duration);
            }
        } else {

            // A toast is reused here, so only its text changes. The same rule applies: text set
            // after the resource overrides it.
            if (resId > 0) {
                toast.setText(resId);
            }

            if (!StringUtils.isEmpty(text)) {
                toast.setText(text);
            }

            // The duration is reset on every call because the reused toast keeps whatever duration
            // it was last given.
            toast.setDuration(duration);
        }

        return toast;
    }
}
