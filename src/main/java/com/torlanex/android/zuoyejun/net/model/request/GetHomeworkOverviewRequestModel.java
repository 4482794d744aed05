/*
 * Identifies the deployment whose overview is requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkOverviewRequestModel {
    public String homeworkDeploymentId;
}
