/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): hears that the conversations
 * changed (the method name keeps the SDK's spelling).
 */
package com.hyphenate;

public interface EMConversationListener {

    void onCoversationUpdate();
}
