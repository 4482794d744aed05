/*
 * Request body identifying a single-question submission, its homework submission, a status string
 * and a user id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkCorrectionRequest
{

    public String homeworkQuestionSingleSubmissionId;
    public String homeworkSubmissionId;
    public String status;
    public String userId;
}
