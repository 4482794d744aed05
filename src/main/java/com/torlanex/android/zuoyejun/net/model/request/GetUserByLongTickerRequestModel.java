/*
 * Carries only a cascade-types value, computed per instance from SCHOOL_GRADE_CLASS through
 * Local2Infinite.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;

public class GetUserByLongTickerRequestModel {
    public String cascadeTypes = InfiniteLocalSwitch.Local2Infinite("SCHOOL_GRADE_CLASS");

}
