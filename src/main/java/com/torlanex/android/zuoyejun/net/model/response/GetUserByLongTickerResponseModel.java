/*
 * Holds a user's profile. The school, grade and class arrive in the upper-case fields and are
 * copied into the *Name fields only when the matching setter runs.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 使用长链连接获取用户信息的返回模型
 */

public class GetUserByLongTickerResponseModel {
   /**
    * Integer, so a missing gender stays null rather than 0.
    */
   public Integer gender;
    public String phoneNumber;
    public String name;
    public String id;
    public String SCHOOL;
    public String GRADE;
    public String CLASS;
    public String className;
    public String subjectId;
    public String gradeName;
    public String schoolName;
    public String avatar;

    /**
     * Reads SCHOOL directly, not schoolName, so it gives the school even before setSchoolName has
     * been called.
     */
    public String getSchoolName() {
        return this.SCHOOL;
    }

    public void setSchoolName() {
        this.schoolName = this.SCHOOL;
    }

 public void setGradeName() {
        this.gradeName = this.GRADE;
    }

    public void setClassName() {
        this.className = this.CLASS;
    }
}
