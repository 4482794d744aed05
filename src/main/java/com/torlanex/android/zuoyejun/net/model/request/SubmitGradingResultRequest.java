/*
 * Request body pairing an int grading result with the single-question submission it grades; result
 * is 0 if never set.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class SubmitGradingResultRequest
{
    public int result;
    public String homeworkQuestionSingleSubmissionId;
}
