/*
 * Request body pairing a question group id with a homework submission id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class NextHomeworkQuestionGroupSubmissionInfoRequest
{
    public String homeworkQuestionGroupId;

    public String homeworkSubmissionId;
}
