/*
 * Application record returned by the server, carrying access and secret keys, an RSA modulus and
 * public exponent, a validity window and timestamps. Every timestamp and the enabled flag are
 * boxed, so each may be null.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetApplicationResponseModel {


    public String accessKey;
    public Long createTime;
    public Long dateFrom;
    public Long dateThru;
    public Boolean enabled;
    public String id;
    public String name;
    public String rsaModulus;
    public String rsaPublicExponent;
    public String secretKey;
    public String tenantId;
    public String type;
    public Long updateTime;

}
