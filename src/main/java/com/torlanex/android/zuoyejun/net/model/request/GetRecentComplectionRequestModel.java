/*
 * Pairs a user and a department for a recent completion query.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetRecentComplectionRequestModel {
    public String userId;
    public String departmentId;
}
