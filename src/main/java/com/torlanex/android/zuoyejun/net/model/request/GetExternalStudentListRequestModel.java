/*
 * Query for the external students of a department, with cascade and department type values.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;

public class GetExternalStudentListRequestModel {
    /**
     * Both defaults are computed per instance from InfiniteLocalSwitch; only departmentId is left
     * for the caller.
     */
    public String cascadeTypes = InfiniteLocalSwitch.Local2Infinite("SCHOOL_GRADE_CLASS");
    public String departmentType = InfiniteLocalSwitch.classTypeLocal;

    public String departmentId;
}
