/*
 * Like JDAnswerModel without answerRef, and its image and voice lists start null.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JDAnswerUploadModel implements Serializable {
    public String content;
    public ArrayList<ImageItem> images;
    public ArrayList<VoiceItem> voices;

}
