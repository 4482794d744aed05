/*
 * One class group entry: a department id and its name.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class ClassGroupItemResponseModel
{

    public String departmentId;
    public String name;
}
