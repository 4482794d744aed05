/*
 * Holds one recent homework result for a student: the deployment id, the homework name, the
 * correct rate and the creation time.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 获取近期完成情况返回模型
 */

public class GetStudentRecentCompletionResponseModel {
    public String homeworkDeploymentId;
    public String homeworkName;
    public float correctRate;
    public long createTime;
}
