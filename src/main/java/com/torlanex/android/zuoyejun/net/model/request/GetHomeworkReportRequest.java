/*
 * Identifies the submission whose report is requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkReportRequest {
    public String homeworkSubmissionId;
}
