package com.torlanex.android.zuoyejun.net;

/**
 * Envelope whose payload values are a typed list.
 */
public class BaseGetResponseModel2 <T> {

    public String result;
    public String message;
    public BaseGetPayloadModel2<T> payload;
}
