/*
 * Identifies the single-question submission to grade.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GradingHomeworkRequest {
    public String homeworkQuestionSingleSubmissionId;
}
