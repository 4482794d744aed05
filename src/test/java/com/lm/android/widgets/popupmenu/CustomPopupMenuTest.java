/*
 * Robolectric test that builds a CustomPopupMenu of three items over a bare activity and shows it
 * as a drop-down. Through the menu's own view tree it checks that the show listener fired, that
 * the items share one row, that tapping an item reports its position and leaves the menu open, and
 * that tapping the second child of the content view closes it.
 */
package com.lm.android.widgets.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lm.android.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens' "more" menus: every item sits in one row, a tap reports the item's position, and a
 * tap on the shaded rest of the screen closes the menu.
 */
@RunWith(RobolectricTestRunner.class)
// utils/AppAplication does not compile yet, so Robolectric gets a plain Application.
@Config(application = Application.class)
public class CustomPopupMenuTest {

    @Test
    public void itemTapReportsItsPositionAndShadeTapCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        final List<Integer> clicked = new ArrayList<>();
        // A one-element array so the anonymous listener can count calls; a plain local int could
        // not be changed from inside it.
        final int[] shown = {0};
        CustomPopupMenu menu = new CustomPopupMenu(activity, Arrays.asList(
                new CustomPopupMenuItem("share", R.drawable.rectangle),
                new CustomPopupMenuItem("delete", R.drawable.rectangle, R.color.red),
                new CustomPopupMenuItem("report", R.drawable.rectangle)),
                new OnCustomPopupMenuClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        clicked.add(position);
                    }
                }, 200);
        menu.setPopupMenuShowListener(new PopupMenuShowListener() {
            @Override
            public void onShow() {
                shown[0]++;
            }
        });
        // Runs what the activity and the menu posted while being built, before the menu is shown.
        shadowOf(Looper.getMainLooper()).idle();

        menu.showAsDropDown(anchor, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isShowing());
        // The grading screen rebuilds its student lists in onShow.
        assertTrue(shown[0] > 0);

        ViewGroup content = (ViewGroup) menu.getContentView();
        // The content is measured and laid out by hand at the menu's own size so the RecyclerView
        // creates its item views before they are counted.
        content.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, menu.getWidth(), menu.getHeight());
        RecyclerView items = (RecyclerView) content.getChildAt(0);
        assertEquals(3, items.getChildCount());
        // Equal tops for the first and the third item mean all three lie in one row, not a column.
        assertEquals(items.getChildAt(0).getTop(), items.getChildAt(2).getTop());

        // Position 2 is the third item; the listener must then have recorded exactly that
        // position, once.
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList(2), clicked);
        assertTrue(menu.isShowing());

        content.getChildAt(1).performClick();
        assertFalse(menu.isShowing());
    }
}
