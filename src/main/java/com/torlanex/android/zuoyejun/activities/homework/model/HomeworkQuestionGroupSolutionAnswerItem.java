/*
 * Serializable answer made of a sequence number and content, also used for exercise answer
 * options.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class HomeworkQuestionGroupSolutionAnswerItem implements Serializable{
    public int seq;
    public String content;
}
