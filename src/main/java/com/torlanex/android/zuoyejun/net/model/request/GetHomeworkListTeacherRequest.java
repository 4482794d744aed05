/*
 * Teacher homework list query by user, department ids, date range, paging and status, with every
 * numeric filter boxed so it can stay null.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkListTeacherRequest {
    public String userId;
    public String departmentIds;
    public Long dateFrom;
    public Long dateThru;
    public Integer pageNumber;
    public Integer pageSize;
    public String status;
}
