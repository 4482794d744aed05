/*
 * Runs the app as a program rather than a check, with no assertions. After the launch screen, it
 * follows each screen the previous one started until none is started. Each screen gets time to run
 * before it is printed.
 */
package com.torlanex.android.zuoyejun.shev;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.torlanex.android.zuoyejun.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start in Robolectric, its host here (build/start.sh runs it): AppAplication, then
 * LaunchActivity, pointed at the server given by -Dserver. On a first start it shows the guide,
 * turns to its last page and taps its start button, as a user would; each screen reached is
 * printed with its visible texts, and drawn to target/screens/ where native graphics run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner.pointAt(System.getProperty("server", "http://127.0.0.1:8080/shev"));
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppRunner.idle(1000);
        show(screen);
        ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager);
        // The guide exists only on a first start; otherwise the loop below picks up whatever the
        // launch screen started.
        if (guide != null && guide.getAdapter() != null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            AppRunner.idle(500);
            AppRunner.click(screen, R.id.btn_start_app);
        }
        // The loop ends when AppRunner.next returns null, meaning the last screen started nothing.
        for (Activity next; (next = AppRunner.next()) != null; ) {
            screen = next;
            AppRunner.idle(2000);
            show(screen);
        }
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + AppRunner.visibleTexts(screen));
        // Screenshots are written only when the robolectric.graphicsMode property is NATIVE;
        // otherwise only the class and the texts are printed.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
            AppRunner.screenshot(screen, file);
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }
}
