/*
 * Holds one teacher in a list: id, name and avatar, with gender and subject stored as int codes.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 获取老师列表的返回模型
 */

public class GetTeacherListResponceModel {
    public String teacherId;
    public String name;
    public int gender;
    public String avatar;
    public int subject;
}
