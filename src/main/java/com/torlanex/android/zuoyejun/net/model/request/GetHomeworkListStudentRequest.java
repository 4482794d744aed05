/*
 * Student homework list query with department, date range, paging, status and subject filters.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkListStudentRequest {
    public String departmentId;
    /**
     * The fields are boxed types, so each filter can stay null when unset, where primitives would
     * default to 0.
     */
    public Long dateFrom;
    public Long dateThru;
    public Integer pageNumber;
    public Integer pageSize;
    public String status;
    public Integer subjectId;
}
