/*
 * Request body naming the single-question submission that needs correction.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class RequireCorrectionRequest
{
    public String homeworkQuestionSingleSubmissionId;
}
