/*
 * Holds one submission's id with a name and its grading status string.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 作业回顾页面查看所有大题批改情况返回数据
 */

public class ReviewHomeworkSubmissionsStatusResponse {

    public String homeworkSubmissionId;
    public String name;
    public String status;
}
