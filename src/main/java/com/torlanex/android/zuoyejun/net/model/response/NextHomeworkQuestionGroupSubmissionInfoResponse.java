/*
 * Holds the content and creation method of a question group together with the single-question
 * submissions made for it; Serializable.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionsItem;

import java.io.Serializable;
import java.util.List;

public class NextHomeworkQuestionGroupSubmissionInfoResponse implements Serializable {
    public String content;
    public String createMethod;
    public List<HomeworkQuestionSingleSubmissionsItem> homeworkQuestionSingleSubmissions;
}
