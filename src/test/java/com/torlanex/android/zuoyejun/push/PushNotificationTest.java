/*
 * Checks that a push body that is not JSON goes through the whole push path and, once the
 * service's worker has run, leaves no further started service. Nothing is handed on toward the
 * notification service.
 */
package com.torlanex.android.zuoyejun.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A message arrives: the push channel starts the service class AppAplication registered, which
     * runs it on its worker thread; returns what that service started.
     */
    private Intent push(String body) {
        PushAgent.getInstance(app).receive(body);
        // Throws NullPointerException on the next line if receive started no service.
        Intent arrived = shadowOf(app).getNextStartedService();
        assertEquals(MyPushIntentService.class.getName(), arrived.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to the service's onStartCommand.
        Robolectric.buildService(MyPushIntentService.class, arrived).create().startCommand(0, 1);
        // The service's work runs off the main thread, so every other looper is run until idle
        // before the check.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        // Null here means the service started nothing further.
        return shadowOf(app).getNextStartedService();
    }

    // The path of a good message to the notification is utils/TrackingAndPushTest's.
    @Test
    public void malformedPushIsDroppedWithoutReachingNotificationService() {
        assertNull(push("not json"));
    }
}
