/*
 * Question group solution with comment, general part, analysis, numbered answers and
 * question-and-answer entries; both lists start null.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.List;

public class HomeworkQuestionGroupSolutionItem implements Serializable{
    public String comment;
    public HomeworkQuestionGroupGeneralItem general;
    public String analysis;
    public List<HomeworkQuestionGroupSolutionAnswerItem> answers;
    public List<HomeworkQuestionGroupSolutionQaItem> qas;
}
