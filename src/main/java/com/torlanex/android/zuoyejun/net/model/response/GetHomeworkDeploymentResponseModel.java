/*
 * Homework deployment record with names, ids, status, student counts, a date window and a
 * BigDecimal hard value. dateFrom and dateThru are primitive longs here, so they are 0 when unset.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.math.BigDecimal;

public class GetHomeworkDeploymentResponseModel
{
    public String homeworkName;
    public String departmentName;
    public String homeworkDeploymentId;
    public String departmentId;
    public String status;
    public int studentTotalAmount;
    public int studentSubmittedAmount;
    public int totalAmount;
    public long dateFrom;
    public BigDecimal hard;
    public long dateThru;
}
