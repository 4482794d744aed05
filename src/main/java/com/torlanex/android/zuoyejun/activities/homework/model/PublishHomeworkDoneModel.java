/*
 * Homework and deployment ids, department names, and a boxed Long date range whose ends may be
 * null.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.List;

public class PublishHomeworkDoneModel implements Serializable {
    public String homeworkId;
    public String homeworkDeploymentId;
    public List<String> departmentNames ;
    public Long dateFrom;
    public Long dateThru;
}
