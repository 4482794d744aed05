/*
 * Requests one page of news, with a filters string.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetNewsListRequestModel {
    public Integer pageNumber;
    public Integer pageSize;
    public String filters;
}
