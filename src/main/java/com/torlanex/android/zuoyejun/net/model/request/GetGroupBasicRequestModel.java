/*
 * Wraps the department id of a group, set at construction.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetGroupBasicRequestModel {


    public String departmentId;

    public GetGroupBasicRequestModel(String departmentId) {
        this.departmentId = departmentId;
    }
}
