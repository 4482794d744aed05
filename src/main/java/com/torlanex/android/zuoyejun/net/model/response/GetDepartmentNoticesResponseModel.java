/*
 * Department notice with a primitive long createTime, which is 0 when unset, plus id, message,
 * title and author fields.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetDepartmentNoticesResponseModel
{
    public long createTime;
    public String noticeId;
    public String noticeMessage;
    public String title;
    public String userId;
    public String username;
}
