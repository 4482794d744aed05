/*
 * Content block that Gson fills from a push message's custom JSON.
 */
package com.torlanex.android.zuoyejun.push.pushmodels;

public class NormalContent {
    public String id;
    public String title;
    public long createtime;
}
