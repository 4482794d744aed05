/*
 * Request body naming the single-question submission whose answer detail is fetched.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkAnswerDetailRequest
{

    public String homeworkQuestionSingleSubmissionId;
}
