/*
 * Per-question counts of submitted, corrected and correct answers, keyed by the single question
 * id.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class QuestionCorrectItem implements Serializable {
    public String homeworkQuestionSingleId;
    public int questionSubmittedAmount;
    public int questionCorrectedAmount;
    public int questionCorrectAmount;
}
