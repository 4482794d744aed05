/*
 * Serializable answer with a reference, text content, and image and voice lists that start empty,
 * not null.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JDAnswerModel implements Serializable {
    public String answerRef;
    public String content;
    public ArrayList<ImageItem> images = new ArrayList<>();
    public ArrayList<VoiceItem> voices = new ArrayList<>();

}
