/*
 * Turns the launch guide to its last page and finds the start button visible among the ViewPager's
 * page children. It clicks that button twice with no looper time in between, then checks that only
 * one activity, LoginActivity, was started.
 */
package com.torlanex.android.zuoyejun.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.LoginActivity;
import com.torlanex.android.zuoyejun.shev.LaunchActivity;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SafeClickListenerTest {

    @Test
    public void doubleTapOnTheGuidesStartButtonOpensTheNextScreenOnce() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ViewPager guide = (ViewPager) launch.findViewById(R.id.viewpager);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        // Runs the main looper so the pager lays out the page now current.
        shadowOf(Looper.getMainLooper()).idle();

        // the start button of the page shown (the other guide pages hide theirs)
        View start = null;
        // The pager keeps neighbouring pages as children too, so the loop keeps only the visible
        // button; if none is visible, start stays null and performClick throws
        // NullPointerException.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.btn_start_app);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        start.performClick();

        ShadowActivity shadow = shadowOf(launch);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // An empty queue means the second click started nothing.
        assertNull(shadow.getNextStartedActivity());
    }
}
