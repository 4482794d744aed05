/*
 * Request body naming a homework submission and one single-question submission within it.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class RecommendHomeworkSubmissionRequest
{
    public String homeworkSubmissionId;

    public String homeworkQuestionSingleSubmissionId;

}
