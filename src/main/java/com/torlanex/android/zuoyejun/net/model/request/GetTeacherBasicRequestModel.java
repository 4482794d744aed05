/*
 * Teacher basic-data query by user id, with a fixed cascade value.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetTeacherBasicRequestModel {
    /**
     * Uses the literal SCHOOL_GRADE_CLASS as it is, without passing it through Local2Infinite.
     */
    public String cascadeTypes = "SCHOOL_GRADE_CLASS";
    public String userId;
}
