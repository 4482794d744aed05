/*
 * Pairs a user id and a department id for a correct-rate query.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetCorrectRateRequestModel {
    public String userId;
    public String departmentId;
}
