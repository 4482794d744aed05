/*
 * Asks for one page of a department's messages.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetDepartmentMessageRequestModel {
    public String departmentId;
    public int pageNumber;

    /**
     * The Integer argument is unboxed into the int field, so a null pageNumber throws
     * NullPointerException here.
     */
    public GetDepartmentMessageRequestModel(String departmentId, Integer pageNumber) {
        this.departmentId = departmentId;
        this.pageNumber = pageNumber;

    }
}
