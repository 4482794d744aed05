/*
 * Starts the local Server and signs in through AppRunner so that a long ticket is stored. A fresh
 * LaunchActivity is then checked to finish and hand over to MainActivity, with all four tab
 * buttons shown. The finally block always stops the server.
 */
package com.torlanex.android.zuoyejun.shev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** The start after a sign-in: LaunchActivity finds the stored long ticket and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void aLaunchWithAStoredLongTicketOpensMainWithItsFourTabs() throws Exception {
        Server server = Server.start(0, null);
        try {
            AppRunner.pointAt(server.baseUrl());
            // The sign-in stores the long ticket that the fresh launch below finds.
            AppRunner.startAndSignIn("student1", "123456");

            Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Activity main = AppRunner.next();

            // Finishing shows the launch screen handed over instead of staying open.
            assertTrue(launch.isFinishing());
            assertEquals(MainActivity.class, main.getClass());
            for (int tab : new int[] {R.id.tab_button_homework, R.id.tab_button_class,
                    R.id.tab_button_course, R.id.tab_button_me}) {
                // isShown needs the view and all its ancestors to be visible, so each tab button
                // must actually be on screen.
                assertTrue(main.findViewById(tab).isShown());
            }
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            AppRunner.idle(0);
            server.stop();
        }
    }
}
