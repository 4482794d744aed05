/*
 * Describes a question to add to a homework: creation method, homework id, statement, answer-sheet
 * items and analysis.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.activities.homework.model.AnalysisItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.activities.homework.model.StatementItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of this object succeeds only if the statement, answer and analysis objects it
 * refers to are serializable at runtime; otherwise it throws NotSerializableException.
 */
public class CreateQuestionsRequestModel implements Serializable {
    public String createMethod;
    public String homeworkId;
    public StatementItem statement;
    public ArrayList<AnswerSheetItem> answers;
    public AnalysisItem analysis;
}
