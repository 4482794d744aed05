/*
 * Request body for handing in finished homework: the submission id, the time spent, and one item
 * per answered question.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：提交做好的作业的数据模型
 */

public class SubmitHomeworkRequest implements Serializable
{
    public String homeworkSubmissionId;
    public long duration;
    /**
     * Java serialization of this object succeeds only if the list and every item in it are
     * serializable too.
     */
    public List<SubmitHomeworkQuestionItem> answers;
}
