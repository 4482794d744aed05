/*
 * Exercise with content, id, int difficulty and form type, its homework group id, and
 * seq-and-content answer options.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.util.List;

public class ExerciseItem {
    public String content;
    public String id;
    public int difficulty;
    public int formType;
    public String homeworkGroupId;
    public List<HomeworkQuestionGroupSolutionAnswerItem> answerOptions;
}
