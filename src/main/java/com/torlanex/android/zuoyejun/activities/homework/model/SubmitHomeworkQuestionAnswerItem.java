/*
 * One answer to submit, keyed by its single-submission answer id.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class SubmitHomeworkQuestionAnswerItem implements Serializable {
    public String homeworkQuestionSingleSubmissionAnswerId;
    public String answer;
}
