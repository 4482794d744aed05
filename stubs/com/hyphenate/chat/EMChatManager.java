/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate.chat; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the chat manager. With no server,
 * the device keeps each user's conversations in memory: a sent message is stored in the sender's
 * conversation with the receiver and delivered into the receiver's conversation with the sender (the
 * receiver sees it when logged in here), and the message listeners hear that the sent message got
 * through (onMessageChanged).
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient client;
    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private synchronized Hashtable<String, EMConversation> conversationsOf(String user) {
        Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new Hashtable<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    private EMConversation conversationOf(String user, String other) {
        Hashtable<String, EMConversation> conversations = conversationsOf(user);
        synchronized (conversations) {
            EMConversation conversation = conversations.get(other);
            if (conversation == null) {
                conversation = new EMConversation(other);
                conversations.put(other, conversation);
            }
            return conversation;
        }
    }

    /**
     * The logged-in user's conversations by the other user's name: the live table, to be locked
     * while iterating. Empty when nobody is logged in.
     */
    public Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        return user == null ? new Hashtable<String, EMConversation>() : conversationsOf(user);
    }

    /** Brings the logged-in user's conversations into memory, where the device keeps them already. */
    public void loadAllConversations() {
        String user = client.getCurrentUser();
        if (user != null) {
            conversationsOf(user);
        }
    }

    /** The logged-in user's conversation with the given user, made when there is none yet. */
    public EMConversation getConversation(String username) {
        // This method never gives null for a logged-in user because it creates the conversation on
        // demand, unlike the SDK's one-argument getConversation, which returns null when no
        // conversation exists.
        String user = client.getCurrentUser();
        return user == null ? null : conversationOf(user, username);
    }

    /** Sends a message: it fails (status FAIL, error USER_NOT_LOGIN in the change) when nobody is logged in. */
    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageChanged(message, EMError.USER_NOT_LOGIN);
            }
            return;
        }
        message.setFrom(user);
        // Every step runs at once on the caller's thread, so the message is already SUCCESS when
        // sendMessage returns; the SDK sends in the background and updates the status later.
        message.setStatus(EMMessage.Status.INPROGRESS);
        conversationOf(user, message.getTo()).appendMessage(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageChanged(message, message.status());
        }
        if (!user.equals(message.getTo())) {
            EMMessage received = message.receivedCopy();
            conversationOf(message.getTo(), user).appendMessage(received);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }
}
