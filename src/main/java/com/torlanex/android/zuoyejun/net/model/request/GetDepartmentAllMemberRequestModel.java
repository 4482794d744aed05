/*
 * Names the department whose full member list is requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetDepartmentAllMemberRequestModel {
    public String departmentId;

}
