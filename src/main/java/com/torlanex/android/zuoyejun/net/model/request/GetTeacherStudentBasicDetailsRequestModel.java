/*
 * Query for a student's basic details by user id and current user id, with cascade and department
 * type defaults.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;

public class GetTeacherStudentBasicDetailsRequestModel {
    /**
     * The cascade value is a plain literal, while departmentType below is read from
     * InfiniteLocalSwitch.classTypeLocal.
     */
    public String cascadeTypes = "SCHOOL_GRADE_CLASS";
    public String departmentType = InfiniteLocalSwitch.classTypeLocal;
    public String userId;
    public String currentUserId;
}
