/*
 * Holds grading data for a submission: the answer items, the submission's recommended flag and a
 * type string.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.GradingHomeworkAnswerItem;

import java.util.List;

public class GradingHomeworkResponse {
    public List<GradingHomeworkAnswerItem> answerInfo;
    public boolean submissionIsRecommended;
    public String type;
}
