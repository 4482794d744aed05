/*
 * Department member entry with avatar, name, type and userId.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetDepartmentAllResponceModel 
{
    public String avatar;
    public String name;
    public String type;
    public String userId;
}
