/*
 * Holds a user's answers to one homework together with a result code, a status, a submission type
 * and a type string; Serializable.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.MyHomeworkAnswersItem;

import java.io.Serializable;
import java.util.List;

public class MyHomeworkAnswersResponse implements Serializable{

   public int result;
    public String status;
    public String submissionType;
    public String type;
    public List<MyHomeworkAnswersItem> answers;

}
