/*
 * Holds only the content and creation method of an ungraded question shown in review.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 回顾作业，未批改的单道题目返回模型
 */

public class ReviewHomeworkQuestionResponse {

    public String content;
    public String createMethod;
}
