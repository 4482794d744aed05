/*
 * Identifies, by id, the department message to delete.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteDepartmentMessageRequestModel {
    public String messageId;
}
