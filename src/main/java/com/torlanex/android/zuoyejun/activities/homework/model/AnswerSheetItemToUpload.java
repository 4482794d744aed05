/*
 * Variant of AnswerSheetItem whose knowledge points are id-and-children KnowledgePointToUploadItem
 * trees instead of KnowledgePointItem.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerSheetItemToUpload implements Serializable {
    public String type;
    public int sequence;
    public List<AnswerItem> answers = new ArrayList<>();
    public List<KnowledgePointToUploadItem> knowledgePoints = new ArrayList<>();
    public int hard;
}
