/*
 * Names the user to remove and the department to remove them from.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteGroupMemberRequestModel {
    public String userId;
    public String departmentId;

}
