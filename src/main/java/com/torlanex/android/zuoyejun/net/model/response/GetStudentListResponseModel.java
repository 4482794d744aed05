/*
 * Student list entry with user fields, a primitive newest submit time and correct rate, and an
 * isChecked selection flag that starts false.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetStudentListResponseModel {

    public String type;
    public String userId;
    public String name;
    public long newestHomeworkSubmitTime;
    public float homeworkCorrectRate;
    public String avatar;
    public boolean isChecked = false;
}
