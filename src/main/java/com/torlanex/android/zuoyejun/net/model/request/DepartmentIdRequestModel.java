/*
 * Wraps one department id, set at construction.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DepartmentIdRequestModel {
    public String departmentId;

    public DepartmentIdRequestModel(String id) {
        departmentId = id;
    }
}
