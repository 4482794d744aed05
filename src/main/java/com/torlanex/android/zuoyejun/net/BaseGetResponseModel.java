package com.torlanex.android.zuoyejun.net;

/**
 * Envelope for GET responses: a result code, a message and a paged payload.
 */
public class BaseGetResponseModel <T> {

    public String result;
    public String message;
    public BaseGetPayloadModel<T> payload;
}
