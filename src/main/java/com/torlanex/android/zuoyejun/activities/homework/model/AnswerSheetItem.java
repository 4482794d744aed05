/*
 * Serializable answer-sheet entry for one question, with type, sequence, an int named hard,
 * answers and knowledge points.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerSheetItem implements Serializable {
    public String type;
    public int sequence;
    /**
     * Both lists start empty rather than null, so callers can add without a null check.
     */
    public List<AnswerItem> answers = new ArrayList<>();
    public List<KnowledgePointItem> knowledgePoints = new ArrayList<>();
    public int hard;
}
