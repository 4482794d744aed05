/*
 * Holds one family relation of a user: the relative's id, name, phone number and relation.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 获取用户的亲属关系返回模型
 */

public class GetUserRelationResponceModel {
   public String phoneNumber;
    public String name;
    public String id;
    public String relation;
}
