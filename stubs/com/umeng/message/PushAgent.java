/*
 * Stand-in for the Umeng push SDK 3.x (com.umeng.message; the served 4.x lacks setDebugMode and needs
 * Umeng's common/ACCS libraries, and Umeng's push servers can't be reached here). Registering makes a
 * device token for this install (kept in the app's preferences) and reports it to the callback. The
 * push channel ends in receive(body): like a message arriving from the server, it starts the service
 * class given to setPushIntentServiceClass with the message JSON in the "body" extra.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_TOKEN = "device_token";
    private static final String KEY_SERVICE = "push_intent_service";
    private static final String KEY_LAST_START = "last_app_start";

    private static PushAgent instance;

    private final Context context;
    private boolean debugMode;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void register(IUmengRegisterCallback callback) {
        // Unlike Umeng's SDK, which gets the device token from its servers, this token is made
        // locally and kept in preferences, so it stays the same for the install and onFailure is
        // never called.
        String token = prefs().getString(KEY_TOKEN, null);
        if (token == null) {
            // 44 characters, the length of an Umeng device token
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs().edit().putString(KEY_TOKEN, token).apply();
        }
        if (debugMode) {
            Log.d(TAG, "registered, device token " + token);
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> serviceClass) {
        prefs().edit().putString(KEY_SERVICE, serviceClass == null ? null : serviceClass.getName()).apply();
    }

    /** Notes the start of the app (the real SDK reports it for its statistics). */
    public void onAppStart() {
        prefs().edit().putLong(KEY_LAST_START, System.currentTimeMillis()).apply();
    }

    /**
     * The receiving end of the push channel: hands a message (its JSON text) to the registered push
     * service class, as the real SDK does when a message arrives. Returns false when no class is set.
     */
    public boolean receive(String body) {
        String service = prefs().getString(KEY_SERVICE, null);
        if (service == null) {
            return false;
        }
        if (debugMode) {
            Log.d(TAG, "message " + body);
        }
        Intent intent = new Intent();
        intent.setClassName(context, service);
        intent.putExtra("body", body);
        return context.startService(intent) != null;
    }
}
