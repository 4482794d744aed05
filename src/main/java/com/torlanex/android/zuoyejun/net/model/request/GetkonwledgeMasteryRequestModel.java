/*
 * Pairs a department and a user for a knowledge mastery query.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetkonwledgeMasteryRequestModel {
    public String departmentId;
    public String userId;
}
