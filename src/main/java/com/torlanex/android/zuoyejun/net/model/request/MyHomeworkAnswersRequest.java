/*
 * Identifies the single-question submission whose answers are fetched.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class MyHomeworkAnswersRequest {

    public String homeworkQuestionSingleSubmissionId;
}
