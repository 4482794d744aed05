/*
 * Holds the detail of a reviewed answer: its type, a difficulty value, its knowledge points and
 * its answers.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;

import java.util.List;

public class ReviewHomeworkAnswerDetailResponse {

    public String type;
    public int hard;
    public List<KnowledgePointItem> kps;
    public List<AnswerItem> answers;
}
