/*
 * Names a deployment and one single question within it, for a submission summary.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkQuestionSingleSubmissionSummaryRequest {
    public String homeworkDeploymentId;
    public String homeworkQuestionSingleId;
}
