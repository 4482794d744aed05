/*
 * Message content to post in the department given by id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class CreateDepartmentMessageRequestModel {
    public String departmentId;
    public String content;

}
