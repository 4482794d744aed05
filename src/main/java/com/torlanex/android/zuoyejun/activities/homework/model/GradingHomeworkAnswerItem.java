package com.torlanex.android.zuoyejun.activities.homework.model;

/**
 * 作业答案的数据格式
 */
public class GradingHomeworkAnswerItem {

    /**
     * answerRef : A
     * standardAnswer : 标准答案
     */
    public String answerRef;//回答顺序
    /**
     * Compared against the student's answer field below when grading.
     */
    public String standardAnswer;//标准答案

    /**
     * 学生回答
     */
    public String answer;
}
