package com.torlanex.android.zuoyejun.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SafeClickListenerTest {

    @Test
    public void doubleTapReachesTheHandlerOnceAndIsRecordedForTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        View submit = new View(app);
        submit.setContentDescription("submit");
        final int[] handled = {0};
        submit.setOnClickListener(new SafeClickListener("FeedbackActivity") {
            @Override
            public void onSafeClick(View view) {
                handled[0]++;
            }
        });

        submit.performClick();
        submit.performClick();
        assertEquals(1, handled[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        submit.performClick();
        assertEquals(2, handled[0]);

        // each click that got through is sent to the tracking service for the screen's tag
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals("Click submit", record.getStringExtra("details"));
        assertEquals("FeedbackActivity", record.getStringExtra("currentView"));
    }
}
