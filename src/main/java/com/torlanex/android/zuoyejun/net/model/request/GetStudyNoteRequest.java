/*
 * Identifies the single-question submission whose study note is fetched.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudyNoteRequest {
    public String homeworkQuestionSingleSubmissionId;
}
