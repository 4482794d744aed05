/*
 * Single callback with the question type as a String.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * Told the type of the question group a page has loaded.
 */
public interface QuestionTypeListener {
    void onGetQuestionType(String questionType);
}
