/*
 * Query for the departments related to the current user, built by the constructor as either a
 * class lookup or a group lookup.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

public class GetRelateDepartmentsRequestModel {
    public String type;
    public String userId;
    public String departmentType;
    public String cascadeTypes;

    /**
     * With i == 1 the type is CLASS and cascadeTypes is the literal SCHOOL_GRADE_CLASS. Any other
     * i, such as 0 or 2, gives GROUP with InfiniteLocalSwitch.schoolTypeLocal instead.
     * departmentType and userId are set the same way in both cases.
     */
    public GetRelateDepartmentsRequestModel(AppPropertyDao appPropertyDao, int i) {
        if (i == 1) {
            type = "CLASS";
            cascadeTypes = "SCHOOL_GRADE_CLASS";
        } else {
            type = "GROUP";
            cascadeTypes = InfiniteLocalSwitch.schoolTypeLocal;

        }
        departmentType = InfiniteLocalSwitch.classTypeLocal;
        // Reads the user id through AppPropertyStore from the DAO passed in.
        userId = AppPropertyStore.getUserId(appPropertyDao);
    }
}
