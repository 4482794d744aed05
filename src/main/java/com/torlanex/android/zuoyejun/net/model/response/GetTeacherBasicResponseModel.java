package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 获取老师基本信息返回模型
 */

public class GetTeacherBasicResponseModel {

    public String id;
    public String name;
    public int gender;
    public String avatar;
    public String subject;
    // T1 carries the school name
    public String T1;
    public String T2;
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
