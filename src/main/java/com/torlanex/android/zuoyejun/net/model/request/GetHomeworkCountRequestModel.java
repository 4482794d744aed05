/*
 * Names the department whose homework is counted.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetHomeworkCountRequestModel {
    public String departmentId;
}
