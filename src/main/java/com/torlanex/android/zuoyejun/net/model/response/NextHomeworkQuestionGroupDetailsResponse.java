/*
 * Holds one question group of a homework: its content, how it was created, the answer sheet items
 * and the solution items. It is Serializable, so it can be serialized whole.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NextHomeworkQuestionGroupDetailsResponse implements Serializable {
    /**
     * Declared as the concrete ArrayList type, unlike solutions, so it can be passed wherever an
     * ArrayList is required.
     */
    public ArrayList<AnswerSheetItem> answers;
    public List<HomeworkQuestionGroupSolutionItem> solutions;
    public String content;
    public String createMethod;
}
