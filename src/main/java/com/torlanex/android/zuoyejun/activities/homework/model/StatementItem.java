/*
 * Question statement text with audio clips, images and reference strings; each list starts null.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StatementItem implements Serializable {
    public String statement;
    public ArrayList<VoiceItem> audios;
    public ArrayList<ImageItem> images;
    public ArrayList<String> references;
}
