/*
 * Request to create a group from an avatar, a name and a list of student ids.
 */
package com.torlanex.android.zuoyejun.net.model.request;

import java.util.List;

public class CreateGroupRequestModel {
    public String avatar;
    public String name;
    public List<String> studentId;

    /**
     * Stores the given list reference without copying it, so later changes to that list also show
     * up in this request.
     */
    public CreateGroupRequestModel(String avatar, String name, List<String> studentId) {
        this.avatar = avatar;
        this.name = name;
        this.studentId = studentId;
    }
}
