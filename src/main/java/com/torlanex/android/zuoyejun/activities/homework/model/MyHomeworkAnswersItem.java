/*
 * AnswerItemNormal's three fields plus the student's answer, in one Serializable record.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class MyHomeworkAnswersItem implements Serializable {
    public String answerRef;
    public String standardAnswer;
    public String homeworkQuestionSingleSubmissionAnswerId;
    public String answer;
}
