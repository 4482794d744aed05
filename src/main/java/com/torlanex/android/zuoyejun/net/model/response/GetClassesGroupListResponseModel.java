/*
 * Serializable class-group list entry. convertData copies the raw SCHOOL, CLASS and GRADE values
 * into schoolName, className and gradeName, and isChecked tracks selection.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.io.Serializable;

public class GetClassesGroupListResponseModel implements Serializable
{
    /**
     * The constructor runs the three setters before any raw field is filled, so schoolName,
     * className and gradeName start out as null.
     */
    public GetClassesGroupListResponseModel()
    {
        setSchoolName();
        setClassName();
        setGradeName();
    }

    public boolean isChecked = false;

    public int departmentNumber;
    public String name;
    public int memberAmount;
    public String avatar;
    public String departmentId;

    public String SCHOOL;
    public String CLASS;
    public String GRADE;

    public String schoolName;
    public String className;
    public String gradeName;

    /**
     * Call this after SCHOOL, CLASS and GRADE are filled. Changes made to them later are not
     * copied until it runs again.
     */
    public void convertData()
    {
        setSchoolName();
        setClassName();
        setGradeName();
    }

    public void setSchoolName()
    {
        this.schoolName = this.SCHOOL;
    }

    public void setClassName()
    {
        this.className = this.CLASS;
    }

    public void setGradeName()
    {
        this.gradeName = this.GRADE;
    }
}
