/*
 * Wraps a department id for a student list lookup, set at construction.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudentListByIdRequestModel {

    public String departmentId;

    public GetStudentListByIdRequestModel(String departmentId) {
        this.departmentId = departmentId;
    }
}
