/*
 * Study note comment tied to a question group, a homework submission and one single-question
 * submission.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class CreateStudyNodeRequest {
    public String comment;
    public String homeworkQuestionGroupId;
    public String homeworkSubmissionId;
    public String homeworkQuestionSingleSubmissionId;

}
