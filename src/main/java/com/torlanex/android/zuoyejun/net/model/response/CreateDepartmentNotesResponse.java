/*
 * Response holding the noticeId of a created department notice.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class CreateDepartmentNotesResponse
{
    public String noticeId;

}
