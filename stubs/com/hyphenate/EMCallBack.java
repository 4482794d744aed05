/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the callback of login and other
 * calls that finish later.
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
