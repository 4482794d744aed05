/*
 * Top-level shape Gson decodes a push message's custom JSON into.
 */
package com.torlanex.android.zuoyejun.push.pushmodels;

public class NormalModel {
    public int type;
    public NormalContent content;
}
