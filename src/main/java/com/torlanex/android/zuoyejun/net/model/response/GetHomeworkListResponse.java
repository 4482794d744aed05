/*
 * Homework list entry with deployment and department ids, status, a float hard value, submission
 * and question counts, the subject id and the homework submission id. The dates are boxed Long and
 * may be null, while every count is a primitive int that defaults to 0.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 描述：作业列表的数据响应模型
 */

public class
GetHomeworkListResponse
{
    public String homeworkName;
    public String homeworkDeploymentId;
    public String departmentName;
    public String departmentId;
    public String status;
    public float hard;
    public int submittedAmount;
    public int totalAmount;
    public int studentTotalAmount;
    public int studentSubmittedAmount;
    public int subjectId; //科目的ID
    public int questionGroupTotalAmount;
    public int questionTotalAmount;
    public String homeworkSubmissionId;
    public Long dateFrom;
    public Long dateThru;
    public boolean isHurriedUp;
}
