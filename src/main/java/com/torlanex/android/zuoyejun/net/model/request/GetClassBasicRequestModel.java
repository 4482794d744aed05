/*
 * Query for a class's basic data by department id, with a cascade-types value.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;

public class GetClassBasicRequestModel {
    public String departmentId;
    /**
     * Computed for each instance by passing the literal SCHOOL_GRADE_CLASS to
     * InfiniteLocalSwitch.Local2Infinite.
     */
    public String cascadeTypes = InfiniteLocalSwitch.Local2Infinite("SCHOOL_GRADE_CLASS");

}
