/*
 * Related deployment info: a department name and id plus a deployment id.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetRelatedHomeworkDeploymentInfoResponse
{
    public String departmentName;
    public String departmentId;
    public String homeworkDeploymentId;

}
