/*
 * Asks for one student's recent completions in a department, bounded by a page size that defaults
 * to 0.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudentRecentCompletionRequestModel {
    public String departmentId;
    public String userId;
    public int pageSize;//分页
}
