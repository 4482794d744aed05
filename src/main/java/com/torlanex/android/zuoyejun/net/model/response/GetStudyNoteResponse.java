/*
 * Holds one note attached to a single question submission, with its comment text, its creation and
 * update times, and the ids of its submission and question group.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 查看单道题目的详情返回信息
 */

public class GetStudyNoteResponse {

    public String id;
    public String homeworkQuestionSingleSubmissionId;
    public String comment;
    public long createTime;
    public long updateTime;
    public String homeworkSubmissionId;
    public String homeworkQuestionGroupId;
}
