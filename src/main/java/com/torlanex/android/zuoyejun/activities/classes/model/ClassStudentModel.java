/*
 * Holds one class's department id, class name, grade name and student list, all set together by
 * the constructor and kept as public mutable fields.
 */
package com.torlanex.android.zuoyejun.activities.classes.model;

import com.torlanex.android.zuoyejun.net.model.response.GetDepartmentStudentsResponseModel;

import java.util.List;

public class ClassStudentModel {

    public String classDepartmentId;
    public String className;
    public String gradeName;
    public List<GetDepartmentStudentsResponseModel> studentList;//当前班级的所有学生

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * studentList.
     */
    public ClassStudentModel(String classDepartmentId, String className, String gradeName, List<GetDepartmentStudentsResponseModel> studentList) {
        this.classDepartmentId = classDepartmentId;
        this.className = className;
        this.gradeName = gradeName;
        this.studentList = studentList;
    }
}
