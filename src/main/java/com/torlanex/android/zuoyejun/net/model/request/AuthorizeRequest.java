/*
 * Request fields that pair a tenant id, a name, a token and an external id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class AuthorizeRequest {
    public String tenantId;
    public String name;
    public String token;
    public String externalId;
}
