/*
 * Holds one entry of a student rank list: the student's id, name, avatar, homework correct rate,
 * submit time and whether the work is recommended.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.io.Serializable;

/**
 * 学生排名列表返回模型
 */

public class GetStudentRankListResponse implements Serializable {

    public String id;
    public String name;
    public float homeworkCorrectRate;
    public String avatar;
    public long submitTime;
    public boolean isRecommended;
}
