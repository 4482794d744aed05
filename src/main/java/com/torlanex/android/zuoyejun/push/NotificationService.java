/*
 * Turns a forwarded push message into a system notification. onStartCommand reads the raw JSON
 * under the "message" extra, parses it into a UMessage and passes it to showNotification. That
 * method decodes the message's custom field with Gson into NormalModel and posts a notification
 * whose text formats content.title, whose time is content.createtime and whose tap opens
 * MainActivity. Parse failures and messages without content post nothing.
 */
package com.torlanex.android.zuoyejun.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.MainActivity;
import com.torlanex.android.zuoyejun.push.pushmodels.NormalModel;
import com.lm.android.utils.StringUtils;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import omrecorder.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        String message = intent == null ? null : intent.getStringExtra("message");
        // Empty strings are skipped; malformed JSON is only printed, so no notification appears.
        if(message != null && !StringUtils.isEmpty(message)) {
            try {
                showNotification(new UMessage(new JSONObject(message)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0){
        return null;
    }

    private void showNotification(UMessage msg) {

        // A fresh random id per message keeps new notifications from replacing earlier ones,
        // barring a collision; the same id is the PendingIntent request code.
        int notificationId = new Random(System.nanoTime()).nextInt();

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // Expects msg.custom to be JSON with a "content" object; if content is absent, nothing is
        // posted.
        NormalModel normalModel = new Gson().fromJson(msg.custom , new TypeToken<NormalModel>(){}.getType());
        // Gson returns null when custom is null or empty, which also ends here.
        if (normalModel == null || normalModel.content == null) {
            return;
        }

        String title = getResources().getString(R.string.app_name);
        String ticker = String.format(getResources().getString(com.torlanex.android.zuoyejun.shev.R.string.push_message_content) , normalModel.content.title);
        // Gson leaves a missing createtime at 0; setWhen reads the value as epoch milliseconds.
        long when = normalModel.content.createtime;
        PendingIntent pendingIntent = PendingIntent.getActivity(this , notificationId , new Intent(this , MainActivity.class) ,PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        // The later setTicker(msg.ticker) replaces the formatted ticker set earlier in this chain,
        // so the ticker shown is the push message's own.
        nBuilder.setContentTitle(title)
                .setContentText(ticker)
                .setTicker(ticker)
                .setSmallIcon(com.hyphenate.easeui.R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setTicker(msg.ticker)
                .setWhen(when)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        Notification notification = nBuilder.build();

        mNotificationManager.notify(notificationId, notification);
    }

}
