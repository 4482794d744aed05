/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate.chat; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the messages exchanged with one
 * other user, oldest first.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The other user of this conversation. */
    public String getUserName() {
        return userName;
    }

    /**
     * This returns a copy of every message, whereas the SDK gives only the messages loaded into
     * memory.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }
}
