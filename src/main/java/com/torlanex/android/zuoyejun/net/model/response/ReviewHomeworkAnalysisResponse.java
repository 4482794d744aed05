/*
 * Holds the content, creation method, answer sheet items and solutions of a question group for
 * review; same fields as the next-group details model, but not Serializable.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;

import java.util.ArrayList;
import java.util.List;

public class ReviewHomeworkAnalysisResponse {

    public String content;
    public String createMethod;
    public ArrayList<AnswerSheetItem> answers;
    public List<HomeworkQuestionGroupSolutionItem> solutions;
}
