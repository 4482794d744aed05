/*
 * Identifies one homework deployment by id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkDeploymentRequest {
    public String homeworkDeploymentId;
}
