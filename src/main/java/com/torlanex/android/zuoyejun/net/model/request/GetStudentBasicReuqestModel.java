/*
 * Wraps a student user id, set at construction.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetStudentBasicReuqestModel {

    public String userId;

    public GetStudentBasicReuqestModel(String userId) {
        this.userId = userId;
    }
}
