/*
 * Holds the class name returned after renaming a class.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 修改班级名字返回模型
 */

public class UpDateDepartmentNameResponceModel {
    public String name;
}
