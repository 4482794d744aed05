/*
 * Query for homework deployments by department ids and user id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkDeploymentRequestModel {
    public String departmentIds;
    public String userId;
}
