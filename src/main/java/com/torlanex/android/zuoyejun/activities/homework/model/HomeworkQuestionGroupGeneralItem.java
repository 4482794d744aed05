/*
 * Serializable general part of a question group solution, holding content and type strings.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class HomeworkQuestionGroupGeneralItem implements Serializable{
    public String content;
    public String type;
}
