/*
 * Deletion request for a department notice that carries its own access key, timestamp, sign, long
 * ticket, tenant id and current user id next to the notice id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteDepartmentMessRequestModel {
    public String appAccessKey;
    public String timestamp;
    public String sign;
    public String longTicket;
    public String tenantId;
    public String departmentNoticeId;
    public String currentUserId;

    /**
     * Copies all seven arguments into the fields of the same names. All of them are Strings, so
     * the compiler cannot catch swapped arguments, and the call order matters.
     */
    public DeleteDepartmentMessRequestModel(String appAccessKey, String timestamp, String sign, String longTicket,
                                            String tenantId, String departmentNoticeId, String currentUserId) {
        this.appAccessKey = appAccessKey;
        this.timestamp = timestamp;
        this.sign = sign;
        this.longTicket = longTicket;
        this.tenantId = tenantId;
        this.departmentNoticeId = departmentNoticeId;
        this.currentUserId = currentUserId;
    }
}
