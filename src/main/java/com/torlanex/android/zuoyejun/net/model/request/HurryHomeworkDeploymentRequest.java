/*
 * Identifies, by id, the homework deployment that the hurry request targets.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class HurryHomeworkDeploymentRequest {
    public String homeworkDeploymentId;
}
