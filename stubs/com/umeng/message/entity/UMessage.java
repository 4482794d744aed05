/*
 * Stand-in for the Umeng push SDK 3.x (com.umeng.message.entity): a push message read from its JSON
 * text; the fields the app reads (ticker, custom) sit in its "body" object.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String ticker;
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        // Fills only ticker and custom, unlike Umeng's UMessage.
        JSONObject body = json.getJSONObject("body");
        ticker = body.optString("ticker", null);
        custom = body.optString("custom", null);
    }
}
