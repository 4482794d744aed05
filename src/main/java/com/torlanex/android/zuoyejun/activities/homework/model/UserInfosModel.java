/*
 * One user's row with submission ids and statuses at homework and single-question level, question
 * type, group id and creation time.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

/**
 * 用户信息回调
 */
public class UserInfosModel implements Serializable {
    public String userId;
    public String name;
    public String  homeworkSubmissionId ;
    public String  homeworkQuestionSingleSubmissionId ;
    public String  homeworkSubmissionStatus ;
    public String  homeworkQuestionSingleSubmissionStatus ;
    /**
     * Boxed Integer, so it is null when no result is set, unlike the long createTime, which
     * defaults to 0.
     */
    public Integer  homeworkQuestionSingleSubmissionResult ;
    public String homeworkQuestionSingleSubmissionQuestionType;
    public String homeworkQuestionGroupId;
    public long createTime;
}
