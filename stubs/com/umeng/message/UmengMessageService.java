/*
 * Stand-in for the Umeng push SDK 3.x (com.umeng.message): the service that receives each push
 * message. Every start intent (its "body" extra holds the message JSON) is handed to onMessage on the
 * service's worker thread.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    public abstract void onMessage(Context context, Intent intent);
}
