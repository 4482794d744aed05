/*
 * Paging envelope for GET replies; values holds the T-typed data, and the boxed paging numbers are
 * null when absent.
 */
package com.torlanex.android.zuoyejun.net;

public class BaseGetPayloadModel <T> {

    public Long totalCount;
    public Long pageNumber;
    public Long startCount;
    public Long endCount;
    public T values;
    public Integer pageSize;
    public Long pageTotal;
}
