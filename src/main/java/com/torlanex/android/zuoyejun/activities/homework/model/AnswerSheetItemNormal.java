/*
 * Counterpart of AnswerSheetItem that holds AnswerItemNormal answers and a single-submission id,
 * so answers can be tied to a submission.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerSheetItemNormal implements Serializable {
    public String type;
    public int sequence;
    /**
     * Both lists start empty, not null.
     */
    public List<AnswerItemNormal> answers = new ArrayList<>();
    public List<KnowledgePointItem> knowledgePoints = new ArrayList<>();
    public int hard;
    public String homeworkQuestionSingleSubmissionId;

}
