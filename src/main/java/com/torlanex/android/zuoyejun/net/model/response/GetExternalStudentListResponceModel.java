/*
 * External-student listing per department, with SCHOOL, CLASS and GRADE fields and a nested list
 * of students. Departments and students each carry their own isChecked flag, so checking a
 * department does not mark its students.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

public class GetExternalStudentListResponceModel
{
    public String departmentName;
    public String GRADE;
    public String CLASS;
    public String SCHOOL;
    public boolean isChecked;
    public List<StudentListBean> studentList;

    public static class StudentListBean
    {
        public String studentName;
        public String studentId;
        public boolean isChecked;
    }
}
