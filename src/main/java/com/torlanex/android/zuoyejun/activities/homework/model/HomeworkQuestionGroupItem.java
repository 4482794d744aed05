/*
 * Groups the per-question submission info responses under one question group id.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习题 结果集
 */
public class HomeworkQuestionGroupItem {
    public String homeworkQuestionGroupId;
    /**
     * Starts as an empty list, so iterating an unfilled group yields nothing instead of failing.
     */
    public List<GetHomeworkQuestionSingleSubmissionsInfoResponse> questions = new ArrayList<>();
}
