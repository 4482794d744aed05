/*
 * Request body carrying free-text content reported against one question group.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class ReportErrorRequest
{
    public String homeworkQuestionGroupId;

    public String content;

}
