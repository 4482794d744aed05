/*
 * Login request fields: tenant name, username, password, external id and name.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class AuthenticateRequestModel {
    public String tenantName;
    public String username;
    public String password;
    public String externalId;
    public String name;
}
