/*
 * Holds one homework deployment with its department name and homework name.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class HomeworkEarliestLatestResponse {

    public String departmentName;
    public String homeworkDeploymentId;
    public String homeworkName;
}
