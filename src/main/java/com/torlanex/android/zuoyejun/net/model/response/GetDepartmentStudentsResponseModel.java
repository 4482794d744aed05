/*
 * Student entry built from an id and a name; the constructor leaves isChecked alone, so it starts
 * false.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetDepartmentStudentsResponseModel 
{
    public GetDepartmentStudentsResponseModel(String studentId, String name) {
        this.studentId = studentId;
        this.name = name;
    }
    public String studentId;
    public String name;
    public boolean isChecked;
}
