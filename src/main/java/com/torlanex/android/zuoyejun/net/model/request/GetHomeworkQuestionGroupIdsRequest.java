/*
 * Identifies the submission whose question-group ids are requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkQuestionGroupIdsRequest {
    public String homeworkSubmissionId;
}
