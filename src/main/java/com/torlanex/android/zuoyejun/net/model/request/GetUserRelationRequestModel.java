/*
 * Identifies the user whose relations are requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetUserRelationRequestModel {
    public String userId;
}
