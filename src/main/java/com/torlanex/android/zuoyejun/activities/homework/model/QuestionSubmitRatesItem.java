/*
 * Per-question type with counts of students who submitted and of corrected answers.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class QuestionSubmitRatesItem implements Serializable {
    public String homeworkQuestionSingleId;
    public String questionType;
    public int studentSubmittedAmount;
    public int questionCorrectedAmount;
}
