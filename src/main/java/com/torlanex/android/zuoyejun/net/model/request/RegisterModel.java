/*
 * Registration request body in which all ten fields start with fixed default strings, so an
 * instance is complete before any field is set.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class RegisterModel {

    public String isPublic = "true";
    public String currentUserTenantId = "000001";
    public String tenantId = "000001";
    public String avatarUrl = "www.baidu.com";
    public String gender = "1";
    public String name = "demo";
    public String userName = "demo";
    public String password = "p";
    public String departmentId = "10000010000028482121477286715314";
    /**
     * Defaults to STUDENT, so registering any other role means overwriting this field.
     */
    public String type = "STUDENT";
}
