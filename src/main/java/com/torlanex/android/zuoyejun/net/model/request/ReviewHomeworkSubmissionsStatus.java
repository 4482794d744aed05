/*
 * Body holding one homework deployment id for a submissions-status query.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkSubmissionsStatus
{
    public String homeworkDeploymentId;
}
