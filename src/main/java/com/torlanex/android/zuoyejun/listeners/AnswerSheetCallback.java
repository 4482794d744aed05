/*
 * Two callbacks: one carries the student's UserInfosModel together with the AnswerSheetItemNormal
 * loaded for them, the other carries nothing and only asks to advance.
 */
package com.torlanex.android.zuoyejun.listeners;

import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;

/**
 * Implemented by the grading activity: a grading page reports the student answer it loaded, and
 * asks to move on when there is nothing to grade.
 */
public interface AnswerSheetCallback {
    void onStudentAnswerSelected(UserInfosModel userInfos, AnswerSheetItemNormal answerSheetItem);

    void onGotoNextQuestion();
}
