/*
 * Knowledge-point resource location: a url with a long version number.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetKnowledgePointResourceResponse
{
    public long version;
    public String url;
}
