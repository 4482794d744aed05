/*
 * Pages through a user's album by page number and page size.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetMyAlbumResquestModel {
    public String userId;
    public int pageNumber;
    public int pageSize;
}
