/*
 * Wraps a department id, set at construction.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetClassNotiesRequestModel {
    public String departmentId;

    public GetClassNotiesRequestModel(String id) {
        this.departmentId = id;
    }
}
