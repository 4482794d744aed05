/*
 * Holds the ids of the question groups that make up a homework under review.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

/**
 * 作业回顾页面查看作业数据返回模型
 */

public class ReviewHomeworkResponse {

    public List<String> homeworkQuestionGroupIds;
}
