/*
 * Request body sending corrected answers for one single-question submission as a list of answer
 * items.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionAnswerItem;

import java.util.List;

public class SubmitQuestionCorrectionResultRequest
{
    public String homeworkQuestionSingleSubmissionId;

    public List<SubmitHomeworkQuestionAnswerItem> answers;
}
