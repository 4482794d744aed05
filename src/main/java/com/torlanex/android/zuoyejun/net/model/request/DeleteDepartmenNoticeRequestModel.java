/*
 * Names a department notice to delete, together with its department.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteDepartmenNoticeRequestModel {
    public String departmentNoticeId;
    public String departmentId;

    /**
     * Fills only the notice id; departmentId stays null until a caller assigns it.
     */
    public DeleteDepartmenNoticeRequestModel(String id) {
        departmentNoticeId = id;
    }
}
