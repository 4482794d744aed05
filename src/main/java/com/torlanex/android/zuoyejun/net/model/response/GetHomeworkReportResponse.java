/*
 * Student homework report with the deployment name, correct, submitted and total question counts,
 * duration, submit time, status, a recommended flag, and one model per single-question submission.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionModel;

import java.util.List;

public class GetHomeworkReportResponse
{
    public String homeworkDeploymentName;
    public int questionCorrectAmount;
    public long duration;
    public int questionSubmittedAmount;
    public int questionTotalAmount;
    public long homeworkSubmitTime;
    public String status;
    public boolean isRecommended;
    public List<HomeworkQuestionSingleSubmissionModel> homeworkQuestionSingleSubmissions;
}
