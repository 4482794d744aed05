/*
 * Album entry with a boxed createTime, a message id and content.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetMyAlbumResponceModel {


    public Long createTime;
    public String messageId;
    public String content;

}
