/*
 * Response holding one private groupId field.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class CreateGroupResponceModel {
    private String groupId;

}
