/*
 * Homework id plus the HomeworkReviewItem entries listed under it.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.List;

public class HomeworkReviewModel implements Serializable {
    public String homeworkId;
    public List<HomeworkReviewItem> homeworkGroups ;
}
