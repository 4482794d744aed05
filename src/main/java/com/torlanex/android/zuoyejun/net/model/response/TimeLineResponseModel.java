/*
 * Holds one comment on a timeline with its author's id, name and avatar, its text and its creation
 * time.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 查看评论时间线返回模型
 */

public class TimeLineResponseModel {
    public String id;
    public String avatar;
    public String userName;
    public String userId;
    public String content;
    public long createTime;
}
