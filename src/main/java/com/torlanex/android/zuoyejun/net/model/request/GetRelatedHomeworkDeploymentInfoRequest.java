/*
 * Identifies the deployment whose related info is requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetRelatedHomeworkDeploymentInfoRequest {
    public String homeworkDeploymentId;
}
