/*
 * Request body naming a homework deployment and the question group to start grading in it.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class StartGradingHomeworkRequest
{
    public String homeworkDeploymentId;
    public String homeworkQuestionGroupId;
}
