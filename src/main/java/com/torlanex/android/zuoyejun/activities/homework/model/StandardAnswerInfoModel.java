/*
 * Standard answer with its reference and an int sequence number.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class StandardAnswerInfoModel implements Serializable{
    public int seq;
    public String standardAnswer;
    public String answerRef;
}
