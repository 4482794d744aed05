/*
 * Status and result of one single-question submission, tied to its group; result is a boxed
 * Integer and may be null.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

//批改过程

public class HomeworkQuestionSingleSubmissionModel implements Serializable {
    public Integer result;
    public String status;
    public String homeworkQuestionSingleSubmissionId;
    public String homeworkQuestionGroupId;
}
