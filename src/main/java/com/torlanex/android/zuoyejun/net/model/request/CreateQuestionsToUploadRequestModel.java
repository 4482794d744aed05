/*
 * Upload form of a new question: along with the homework id, statement and analysis, it carries an
 * exercise id, a question-group id and AnswerSheetItemToUpload entries in place of plain
 * answer-sheet items.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.activities.homework.model.AnalysisItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.activities.homework.model.StatementItem;

import java.util.ArrayList;

public class CreateQuestionsToUploadRequestModel {
    public String createMethod;
    public String homeworkId;
    public String exerciseId;
    public StatementItem statement;
    public ArrayList<AnswerSheetItemToUpload> answers;
    public AnalysisItem analysis;
    public String homeworkQuestionGroupId;
}
