/*
 * Response holding the id of a newly created department message.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class CreateDepartmentMessageResponseModel
{
    public String messageId;

}
