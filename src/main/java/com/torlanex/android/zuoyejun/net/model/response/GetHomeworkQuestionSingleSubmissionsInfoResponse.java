/*
 * Serializable status record for one single-question submission, carrying its id, status and
 * question group id.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.io.Serializable;

public class GetHomeworkQuestionSingleSubmissionsInfoResponse implements Serializable
{
    public String homeworkQuestionSingleSubmissionId;
    public String status;
    public String homeworkQuestionGroupId;
}
