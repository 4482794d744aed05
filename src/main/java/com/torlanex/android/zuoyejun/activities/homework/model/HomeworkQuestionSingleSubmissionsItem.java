/*
 * Serializable single-question submission with its type, answers and knowledge points.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import java.io.Serializable;
import java.util.List;

public class HomeworkQuestionSingleSubmissionsItem implements Serializable {
    public String homeworkQuestionSingleSubmissionId;
    public String type;
    public List<AnswerItemNormal> answers;
    public List<KnowledgePointItem> knowledgePoints;
    /**
     * hard and score are boxed Integers, so they can be null, whereas the int hard of the
     * answer-sheet classes defaults to 0.
     */
    public Integer hard;
    public Integer score;
}
