/*
 * Request body for publishing a homework to a list of departments within a date window; the boxed
 * Long dates may be null when unset.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import java.util.List;

public class PublishHomeworkRequestModel
{
    public String homeworkDeploymentId;
    public String homeworkId;
    public String homeworkName;
    public Long dateFrom;
    public Long dateThru;
    public List<String> departmentIds;
}
