/*
 * Related class entry: a department id and its name.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetRelateClassesResponseModel {


    public String departmentId;
    public String name;


}
