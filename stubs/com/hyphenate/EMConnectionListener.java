/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): hears when the client connects
 * (a login) and when it is disconnected (with an EMError code).
 */
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
