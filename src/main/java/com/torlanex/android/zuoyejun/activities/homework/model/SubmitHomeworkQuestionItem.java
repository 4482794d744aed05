/*
 * Answers to submit for one single-question submission, identified by its submission id.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.List;

public class SubmitHomeworkQuestionItem implements Serializable {
    public String homeworkQuestionSingleSubmissionId;
    public List<SubmitHomeworkQuestionAnswerItem> answers;
}
