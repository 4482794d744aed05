/*
 * Identifies the submission whose single-question submissions are requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkQuestionSingleSubmissionsInfoRequest {
    public String homeworkSubmissionId;
}
