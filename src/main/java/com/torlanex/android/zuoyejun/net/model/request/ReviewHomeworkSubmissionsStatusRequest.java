/*
 * Request body naming the homework deployment whose submission statuses are fetched.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkSubmissionsStatusRequest
{
    public String homeworkDeploymentId;

}
