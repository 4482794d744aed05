/*
 * Response whose message, payload and result are typed as Object, so their content must be cast or
 * inspected at runtime.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class DeleteDepartmentMessageResponseModel
{
    public Object message;
    public Object payload;
    public Object result;
}
