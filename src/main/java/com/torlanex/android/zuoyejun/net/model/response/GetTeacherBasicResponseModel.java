package com.torlanex.android.zuoyejun.net.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获取老师基本信息返回模型
 */

public class GetTeacherBasicResponseModel {

    public String id;
    public String name;
    public int gender;
    public String avatar;
    public String subject;
    // T1 carries the school name (the callbacks hand T1/T2/T3 on as SCHOOL/GRADE/CLASS)
    @SerializedName("SCHOOL")
    public String T1;
    @SerializedName("GRADE")
    public String T2;
    @SerializedName("CLASS")
    public String T3;
    public String schoolName;

    /**
     * schoolName stays null until this is called, and it copies T1 only as it is at the time of
     * the call.
     */
    public void setSchoolName(){
        this.schoolName = T1;
    }
}
