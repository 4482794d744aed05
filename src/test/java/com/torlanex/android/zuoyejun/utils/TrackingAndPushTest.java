/*
 * Drives the signed-in app through AppRunner and then reads the Trackings table to see which
 * events were written. The first test walks from sign-in through a failed request, a screen left
 * by back, and a crash passed to the default handler. The second test hands a push to PushAgent
 * and waits for the notification it posts. Work that finishes off the main thread is awaited by
 * AppRunner.waitFor polling a check, not by a fixed sleep.
 */
package com.torlanex.android.zuoyejun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.MainActivity;
import com.torlanex.android.zuoyejun.activities.me.SystemMessageActivity;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;
import com.torlanex.android.zuoyejun.enums.TrackingType;
import com.torlanex.android.zuoyejun.shev.R;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the running app writes to the Trackings table (screens entered and left, taps, network
 * answers and failures, a crash), and a push delivered to the service the app registers at its
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndPushTest extends AppRunner.ServedTest {

    /**
     * The application Robolectric built for this test; its DaoSession holds the Trackings table
     * that recorded reads.
     */
    private final AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();

    @Test
    public void screensTapsAnswersFailuresAndACrashAreRecorded() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        assertTrue(recorded(TrackingType.USER_TRANSFORM, "Enter LoginActivity"));
        assertTrue(recorded(TrackingType.USER_CLICK_WIDGET, "Click"));
        assertTrue(recorded(TrackingType.NETWORK_RESPONSE, "/user/authenticate?"));

        // The server gone: the system messages screen's request fails and is recorded.
        server.stop();
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.click(main, R.id.btn_system_message);
        // Started as the system would, kept so that leaving it can be played as the system does.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building from the started intent gives the screen the extras the click put in it. setup
        // then carries it through create, start and resume.
        ActivityController<SystemMessageActivity> messages =
                Robolectric.buildActivity(SystemMessageActivity.class, intent).setup();
        AppRunner.idle(100);
        assertTrue(recorded(TrackingType.USER_TRANSFORM, "Enter SystemMessageActivity"));
        // The failure is recorded after the request fails on its own thread, so the check is
        // polled until it holds or waitFor reports false.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorded(TrackingType.NETWORK_ERROR, "/account/department/getSystemMessage?");
            }
        }));

        // Robolectric does not move a finishing activity through its lifecycle, so pause, stop and
        // destroy are driven here after back; the Leave record is expected only after them.
        messages.get().onBackPressed();
        messages.pause().stop().destroy();
        AppRunner.idle(100);
        assertTrue(recorded(TrackingType.USER_TRANSFORM, "Leave SystemMessageActivity"));

        // Calls the installed default handler directly, as a thread dying of this exception would.
        // contains matches whether the detail begins with the exception's full class name or its
        // simple one.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("broken answer sheet"));
        AppRunner.idle(100);
        assertTrue(recorded(TrackingType.CRASH, "IllegalStateException: broken answer sheet"));
    }

    @Test
    public void aPushToTheRegisteredServiceBecomesANotificationOpeningMain() throws Exception {
        AppRunner.startAndSignIn("student1", "123456");
        String custom = "{\"type\":1,\"content\":{\"id\":\"h9\",\"title\":\"分数练习\",\"createtime\":1700000000000}}";
        // A push as the push server sends it: the app's own JSON in its "custom" field.
        JsonObject message = new JsonObject();
        message.addProperty("ticker", "新作业");
        message.addProperty("custom", custom);
        JsonObject body = new JsonObject();
        body.add("body", message);
        // receive is expected to return true for the accepted message, but the notification is
        // posted later, so it is polled for below.
        assertTrue(PushAgent.getInstance(app).receive(body.toString()));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The push service hands the message on from its own worker thread.
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper != Looper.getMainLooper()) {
                        shadowOf(looper).idle();
                    }
                }
                // Every looper except the main one is idled on each poll before the check, so the
                // worker's handoff gets a chance to run.
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        }));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected: its text holds the pushed title and its tap intent
        // opens MainActivity.
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("分数练习"));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /**
     * True when any row has this type and a detail containing the text; a row with a null detail
     * never matches. It rereads the whole table on every call, so each poll sees new rows.
     */
    private boolean recorded(TrackingType type, String detail) {
        for (TrackingRecord record : app.getDaoSession().getTrackingsDao().loadAll()) {
            if (record.getRecordType() == type && record.getDetail() != null && record.getDetail().contains(detail)) {
                return true;
            }
        }
        return false;
    }
}
