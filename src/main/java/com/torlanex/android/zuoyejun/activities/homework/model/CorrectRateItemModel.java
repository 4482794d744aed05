/*
 * One row of a correctness-rate breakdown, carrying its value, a correctness flag and the matching
 * students.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.util.List;

/**
 * 正确率数据model
 */

public class CorrectRateItemModel {
    public String key;//正确率数值
    public boolean isCorrect;//是否正确，用于字体颜色处理
    public int studentAmount;//学生数目
    public List<String> studentList;//学生列表
}
