/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): hears of messages that arrive for
 * the logged-in user and of changes to messages (a sent message that got through).
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
