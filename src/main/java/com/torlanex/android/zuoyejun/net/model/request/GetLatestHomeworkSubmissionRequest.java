/*
 * Identifies the deployment whose latest submission is fetched.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetLatestHomeworkSubmissionRequest {
    public String homeworkDeploymentId;
}
