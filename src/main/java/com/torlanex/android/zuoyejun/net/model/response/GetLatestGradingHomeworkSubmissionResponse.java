/*
 * Latest submission to grade, with its id and its submitTime as a long.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetLatestGradingHomeworkSubmissionResponse
{
    public String homeworkSubmissionId;
    public long submitTime;
}
