/*
 * Pages system messages by size and number, both of which default to 0.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetSystemMessageRequest {
    public int pageSize;
    public int pageNumber;
}
