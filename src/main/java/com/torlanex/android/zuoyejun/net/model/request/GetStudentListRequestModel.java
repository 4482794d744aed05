/*
 * The constructor stores its classId argument as departmentId.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudentListRequestModel {
    public String departmentId;

    public GetStudentListRequestModel(String classId) {
        this.departmentId = classId;
    }
}
