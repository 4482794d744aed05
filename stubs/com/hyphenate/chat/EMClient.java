/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate.chat; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the client. Login succeeds for any
 * non-empty user name (no server checks the password) and tells the connection listeners that the
 * client is connected; logout ends the session. Messages and conversations live on the device in the
 * chat manager.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient instance = new EMClient();

    /**
     * The stub never calls onDisconnected, whereas the SDK calls it when the connection drops or
     * the account logs in on another device.
     */
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private Context context;
    private EMOptions options;
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? options : new EMOptions();
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.trim().length() == 0) {
            callback.onError(EMError.INVALID_USER_NAME, "user name is empty");
            return;
        }
        // Login is synchronous here: listeners and the callback run on the caller's thread before
        // login returns, whereas the SDK logs in on a background thread.
        currentUser = userName;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        // unbindToken is ignored; in the SDK, true also asks the server to unbind the device's
        // push token.
        currentUser = null;
    }

    /** The user logged in now, null when nobody is. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
