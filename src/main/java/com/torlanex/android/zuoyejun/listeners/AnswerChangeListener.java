/*
 * Single callback carrying the AnswerSheetItemNormal whose answer changed.
 */
package com.torlanex.android.zuoyejun.listeners;

import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;

/**
 * Told when an answer on the answer sheet changes.
 */
public interface AnswerChangeListener {
    void onAnswerChanged(AnswerSheetItemNormal answerSheetItem);
}
