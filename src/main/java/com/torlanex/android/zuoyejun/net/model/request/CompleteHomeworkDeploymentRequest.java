/*
 * Identifies, by id, the homework deployment to mark complete.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class CompleteHomeworkDeploymentRequest {
    public String homeworkDeploymentId;
}
