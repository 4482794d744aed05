/*
 * Hides the soft keyboard by asking InputMethodManager to close input for the window token of the
 * focused view.
 */
package com.lm.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard helpers. */
public class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the soft keyboard from the activity's window. */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a new unattached view stands in, so the call below has a view
            // to ask; its window token is null because it is not attached.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
