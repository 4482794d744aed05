/*
 * Links an exercise id to the homework group id it belongs to.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

public class ExerciseHomeworkGroupItem {
    public String homeworkGroupId;
    public String exerciseId;
}
