/*
 * Query for chat members: the current user's id is filled in at construction and a department type
 * comes from InfiniteLocalSwitch.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

public class GetChatMembersRequestModel {

    /**
     * Read from the static InfiniteLocalSwitch.classTypeLocal each time an instance is built.
     */
    public String departmentType = InfiniteLocalSwitch.classTypeLocal;
    public String userId;
    public String departmentId;

    /**
     * Reads the user id through AppPropertyStore from the given DAO; departmentId stays null for
     * the caller to set.
     */
    public GetChatMembersRequestModel(AppPropertyDao appPropertyDao) {

        userId = AppPropertyStore.getUserId(appPropertyDao);
    }
}
