/*
 * Generic reply envelope filled by Gson; the payload type comes from the caller's TypeToken.
 */
package com.torlanex.android.zuoyejun.net;

public class BasePostResponseModel<T> {

    /**
     * 执行结果，success为成功
     */
    public String result;

    /**
     * 当result不为success时，给出的错误信息
     */
    public String message;

    /**
     * 返回数据，可能是一个对象或者一个数组
     */
    public T payload;
}
