/*
 * Names a question group and its homework, for deletion.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class DeleteQuestionRequestModel {
    public String homeworkQuestionGroupId;
    public String homeworkId;
}
