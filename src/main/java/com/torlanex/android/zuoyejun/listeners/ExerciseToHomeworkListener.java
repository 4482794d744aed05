/*
 * Pairs each request with a success and a failure callback. Adding an exercise reports the new
 * group id and exercise id, saving and deleting the group report success or failure, and the
 * detail load returns its response.
 */
package com.torlanex.android.zuoyejun.listeners;

import com.torlanex.android.zuoyejun.net.model.response.GetExerciseDetailResponse;

/**
 * Results of ExerciseUtils' requests: adding an exercise to a homework, saving the new question
 * group, removing it again, and loading an exercise's details.
 */
public interface ExerciseToHomeworkListener {
    void onExerciseAdded(String homeworkGroupId, String exerciseId);

    void onPublishFailed();

    void onHomeworkGroupSaved();

    void onHomeworkGroupSaveFailed();

    void onGroupDeleted(String homeworkGroupId, String exerciseId);

    void onGroupDeleteFailed();

    /**
     * @param response null when the server found no such exercise
     */
    void onExerciseDetailLoaded(GetExerciseDetailResponse response);

    void onExerciseDetailFailed();
}
