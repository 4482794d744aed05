/*
 * Identifies the question group for a next-group details request.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class NextHomeworkQuestionGroupDetailsRequest {
    public String homeworkQuestionGroupId;
}
