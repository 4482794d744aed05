/*
 * Attaches comment text to one single-question submission, chosen by its id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class CommentHomeworkQuestionSingleSubmissionRequest {
    public String comment;
    public String homeworkQuestionSingleSubmissionId;


}
