/*
 * Identifies the submission whose student ranking is requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudentRankListRequest {
    public String homeworkSubmissionId;
}
