/*
 * Identifies, by id, the deployment whose correcting status is requested.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetCorrectingStatusRequest {
    public String homeworkDeploymentId;
}
