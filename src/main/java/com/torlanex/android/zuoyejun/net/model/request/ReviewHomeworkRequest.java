/*
 * Request body naming the homework deployment to review.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReviewHomeworkRequest
{

    public String homeworkDeploymentId;

}
