/*
 * Response holding a homework submission id and its status.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetHomeworkSubmissionResponse
{
    public String homeworkSubmissionId;
    public String status;
}
