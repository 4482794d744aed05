/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate.chat; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the options given to EMClient.init
 * (the app passes none, so the defaults hold).
 */
package com.hyphenate.chat;

public class EMOptions {
}
