/*
 * Identifies, by id, the homework deployment to delete.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteHomeworkDeploymentRequest {
    public String homeworkDeploymentId;
}
