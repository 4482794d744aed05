/*
 * Authentication response holding a token, a tenant id and the server time; serverTime is a boxed
 * Long and may be null.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class AuthenticateResponseModel
{
    public String token;
    public String tenantId;
    public Long   serverTime;
}
