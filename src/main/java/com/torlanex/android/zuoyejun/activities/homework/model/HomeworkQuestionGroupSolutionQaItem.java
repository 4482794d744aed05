/*
 * One question-and-answer entry with its comment and a long creation time.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class HomeworkQuestionGroupSolutionQaItem implements Serializable{
    public String question;
    public String answer;
    public String comment;
   public long createTime;
}
