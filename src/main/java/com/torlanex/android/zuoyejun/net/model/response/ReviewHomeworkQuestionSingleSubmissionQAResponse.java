/*
 * Holds one question or reply on a single question submission: its author's id, name and avatar,
 * its text, type and times.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class ReviewHomeworkQuestionSingleSubmissionQAResponse{

    public String id;
    public String avatar;
    public long createTime;
    public String content;
    public String homeworkQuestionSingleSubmissionId;
    public String type;
    public long updateTime;
    public String userId;
    public String userName;
}
