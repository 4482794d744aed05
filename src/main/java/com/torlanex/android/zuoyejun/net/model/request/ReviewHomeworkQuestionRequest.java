/*
 * Request body naming a question group and one single question within it.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkQuestionRequest
{
    public String homeworkQuestionGroupId;

    public String homeworkQuestionSingleId;
}
