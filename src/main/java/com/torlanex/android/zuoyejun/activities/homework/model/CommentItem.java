/*
 * Comment made of text, an image string and a voice clip; not Serializable.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

public class CommentItem {
    public String text;
    public String image;
    public VoiceItem voice;
}
