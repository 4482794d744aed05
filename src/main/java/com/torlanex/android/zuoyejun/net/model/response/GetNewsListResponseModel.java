/*
 * News feed entry mixing department, homework, student and count fields. Every number except
 * subject is a boxed Integer or Long and may be null, while subject is a primitive int that
 * defaults to 0.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetNewsListResponseModel
{


    public String departmentId;
    public String departmentName;
    public String teacherName;
    public String homeworkName;
    public Long deadLineTime;
    public Integer memberAmount;
    public Integer submittedAmount;
    public Integer type;
    public String homeworkDeploymentId;
    public Long createTime;
    public String departmentMessage;
    public int subject;
    public String studentName;
    public Integer homeworkQuestionAmount;
    public String homeworkSubmissionId;
    public Integer checkAmount;
    public Integer noSubmittedAmount;
}
