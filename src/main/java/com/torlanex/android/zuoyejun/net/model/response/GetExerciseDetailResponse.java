/*
 * Exercise detail with an id, content, an int form type and an int difficulty, plus answer
 * options, answers and solutions. answerOptions and answers share one item type, so both lists
 * hold the same kind of entry.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;

import java.util.List;

public class GetExerciseDetailResponse
{
    public String id;
    public String content;
    public int formType;
    public int difficulty;
    public List<HomeworkQuestionGroupSolutionAnswerItem> answerOptions;
    public List<HomeworkQuestionGroupSolutionAnswerItem> answers;
    public List<HomeworkQuestionGroupSolutionItem> solutions;
}
