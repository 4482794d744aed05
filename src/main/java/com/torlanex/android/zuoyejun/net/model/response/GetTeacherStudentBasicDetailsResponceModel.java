/*
 * Holds a student's basic details as a teacher sees them, plus a list of recent homework results.
 * The raw CLASS, GRADE and SCHOOL fields are copied into className, gradeName and schoolName only
 * by convertData or the single setters.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

/**
 * 老师端查看学生基本信息类
 */

public class GetTeacherStudentBasicDetailsResponceModel {

    public String name;
    public int gender;
    public String CLASS;
    public long createTime;
    public String studentId;
    public String avatar;
    public String GRADE;
    public String SCHOOL;

    public String className;
    public String schoolName;
    public String gradeName;

    public List<GetStudentRecentCompletionResponseModel> correctRates;

    /**
     * Fills the three name fields from CLASS, SCHOOL and GRADE; call it after the raw fields are
     * set, or the name fields stay null.
     */
    public void convertData(){
        setClassName();
        setSchoolName();
        setGradeName();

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
