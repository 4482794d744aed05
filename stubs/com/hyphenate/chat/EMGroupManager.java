/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate.chat; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the group manager. Groups are made
 * on a chat server; with none here there are no groups to load.
 */
package com.hyphenate.chat;

public class EMGroupManager {

    /** Loads the stored groups into memory: the device holds none, so the set stays empty. */
    public void loadAllGroups() {
    }
}
