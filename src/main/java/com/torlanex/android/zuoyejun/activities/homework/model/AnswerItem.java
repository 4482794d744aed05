/*
 * Serializable pair of an answer reference and its standard answer.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class AnswerItem implements Serializable {
    public String answerRef;
    public String standardAnswer;
}
