/*
 * Request body naming a department and the ids of the students to add to it.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import java.util.List;

public class AddGrouopMemberRequestModel {
    public String departmentId;
    public List<String> studentIdList;

}
