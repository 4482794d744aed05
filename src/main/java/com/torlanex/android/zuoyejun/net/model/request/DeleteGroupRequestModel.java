/*
 * Identifies, by department id, the group to delete.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteGroupRequestModel {
    public String departmentId;

}
