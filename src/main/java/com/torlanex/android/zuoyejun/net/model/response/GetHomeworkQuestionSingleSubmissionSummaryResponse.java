/*
 * Serializable summary of one single-question submission: the question type, a list of standard
 * answers, and userAnswerInfo mapping each String key to a list of strings. Serializing it
 * succeeds only if the list and map contents are serializable too.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.StandardAnswerInfoModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetHomeworkQuestionSingleSubmissionSummaryResponse implements Serializable
{
    public String questionType;
    public List<StandardAnswerInfoModel> standardAnswerInfoList;
    public Map<String, List<String>> userAnswerInfo;
}
