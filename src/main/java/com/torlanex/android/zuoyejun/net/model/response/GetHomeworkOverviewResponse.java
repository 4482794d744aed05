/*
 * Homework overview with per-question correct-rate items plus corrected, correct, total-student
 * and submitted-student counts.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.QuestionCorrectItem;

import java.util.List;

public class GetHomeworkOverviewResponse
{
    public List<QuestionCorrectItem> questionCorrectRates;
    public int correctedNum;
    public int correctNum;
    public int studentTotalAmount;
    public int studentSubmitedAmount;
}
