/*
 * Receives a push message from the SDK's message service, logs it, and hands the raw JSON body to
 * NotificationService, which builds the notification.
 */
package com.torlanex.android.zuoyejun.push;

import android.content.Context;
import android.content.Intent;

import com.torlanex.android.zuoyejun.utils.Logger;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {


    @Override
    public void onMessage(Context context, Intent intent) {

        try {
            String message = intent.getStringExtra("body");
            // Parsing here is only for logging; a body that is not valid JSON throws, is logged in
            // the catch block, and NotificationService is never started.
            UMessage msg = new UMessage(new JSONObject(message));
            Logger.checkMessage("message=" + message);
            Logger.checkMessage("custom=" + msg.custom);

            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context , NotificationService.class);
            serviceIntent.putExtra("message" , message);
            context.startService(serviceIntent);
        }catch (Exception e){
            Logger.checkMessage(e.getMessage());
        }
    }
}
