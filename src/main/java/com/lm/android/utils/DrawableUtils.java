/*
 * Tints a drawable resource with a colour or a colour state list through DrawableCompat, so the
 * tint switches with the view's drawable state.
 */
package com.lm.android.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/** Drawables and colours that follow the view's state. */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * The drawable tinted with the colour resource: a plain colour, or a colour state list whose
     * colour follows the view's state (pressed, checked, selected, enabled).
     */
    public static Drawable getDrawableStateListRes(Resources resources, int drawableRes, int colorRes) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; wrap lets DrawableCompat tint it on older platforms.
        Drawable drawable = DrawableCompat.wrap(resources.getDrawable(drawableRes).mutate());
        DrawableCompat.setTintList(drawable, getColorStateListRes(resources, colorRes));
        return drawable;
    }

    /** The colour state list (or plain colour) of the resource. */
    public static ColorStateList getColorStateListRes(Resources resources, int colorRes) {
        // A plain colour resource comes back as a single-colour state list.
        return resources.getColorStateList(colorRes);
    }
}
