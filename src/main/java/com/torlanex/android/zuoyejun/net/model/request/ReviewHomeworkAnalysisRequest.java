/*
 * Request body naming the question group whose analysis is fetched.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkAnalysisRequest
{
    public String homeworkQuestionGroupId;
}
