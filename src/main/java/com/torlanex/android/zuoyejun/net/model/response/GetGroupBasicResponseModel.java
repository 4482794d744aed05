/*
 * Group basics: class count, creator name, group id, name and avatar.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetGroupBasicResponseModel {
    public int classNumber;
    public String createrName;
    public String groupId;
    public String name;
    public String avatar;
}
