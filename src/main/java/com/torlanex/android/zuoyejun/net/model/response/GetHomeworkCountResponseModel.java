/*
 * Serializable homework statistics: the question amount and daily amount, the longest costs in
 * time, the creation time, and submit and correct rates at both homework and department level.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.io.Serializable;

public class GetHomeworkCountResponseModel implements Serializable {

    public int questionAmount = 0;
    public long homeworkLongestCostTime;
    public double homeworkSubmitRate;
    public double homeworkCorrectRate;
    public long costLongestTime = 0;
    public long createTime = 0;
    public int questionDayAmount;
    public double departmentSubmitRate;
    public double departmentCorrectRate;

    /**
     * Prints only questionAmount, homeworkSubmitRate, costLongestTime, createTime and
     * homeworkCorrectRate; the other four fields never appear in log output.
     */
    @Override
    public String toString() {
        return "GetHomeworkCountResponseModel{" +
                "questionAmount=" + questionAmount +
                ", homeworkSubmitRate=" + homeworkSubmitRate +
                ", costLongestTime=" + costLongestTime +
                ", createTime=" + createTime +
                ", homeworkCorrectRate=" + homeworkCorrectRate +
                '}';
    }
}
