/*
 * Response holding the id of a created homework.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class CreateHomeworkResponseModel
{
    public String homeworkId; //试卷ID
}
