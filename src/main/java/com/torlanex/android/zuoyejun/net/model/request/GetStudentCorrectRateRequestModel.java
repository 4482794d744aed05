/*
 * Student correct-rate query with the department, the target user and the current user ids.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudentCorrectRateRequestModel {
    public String departmentId;
    public String userId;
    public String currentUserId;
}
