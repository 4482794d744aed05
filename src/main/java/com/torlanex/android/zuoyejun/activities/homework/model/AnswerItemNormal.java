/*
 * Same two fields as AnswerItem plus a single-submission answer id, kept Serializable.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class AnswerItemNormal implements Serializable {
    public String answerRef;
    public String standardAnswer;
    public String homeworkQuestionSingleSubmissionAnswerId;
}
