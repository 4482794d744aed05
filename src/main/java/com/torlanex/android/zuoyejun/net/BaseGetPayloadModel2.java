/*
 * Same paging envelope, except values is a List of T, which BaseGetResponseCallback2 fills with
 * converted elements.
 */
package com.torlanex.android.zuoyejun.net;

import java.util.List;

public class BaseGetPayloadModel2 <T> {

    public Long totalCount;
    public Long pageNumber;
    public Long startCount;
    public Long endCount;
    public List<T> values;
    public Integer pageSize;
    public Long pageTotal;
}
