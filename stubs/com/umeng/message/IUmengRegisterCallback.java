/*
 * Stand-in for the Umeng push SDK 3.x (com.umeng.message; the served 4.x lacks setDebugMode and needs
 * Umeng's common/ACCS libraries): the callback that PushAgent.register reports the device token to.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
