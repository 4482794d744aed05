/*
 * Request body naming one single-question submission to review.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkQuestionSingleSubmissionQARequest
{
    public String homeworkQuestionSingleSubmissionId;

}
