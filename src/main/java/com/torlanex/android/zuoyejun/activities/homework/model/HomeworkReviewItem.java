/*
 * Serializable review entry pairing a homework group id with that group's details response.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;

import java.io.Serializable;

public class HomeworkReviewItem implements Serializable {
    public String homeworkGroupId;
    public NextHomeworkQuestionGroupDetailsResponse homeworkGroupItem;

    /**
     * Stores both arguments as given; nothing here checks that the id matches the details.
     */
    public HomeworkReviewItem(String homeworkGroupId, NextHomeworkQuestionGroupDetailsResponse homeworkGroupItem) {
        this.homeworkGroupId = homeworkGroupId;
        this.homeworkGroupItem = homeworkGroupItem;
    }
}
