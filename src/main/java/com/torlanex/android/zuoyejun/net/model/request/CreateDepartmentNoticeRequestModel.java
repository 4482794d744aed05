/*
 * Notice to create in a department, with a title, content and a public flag.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class CreateDepartmentNoticeRequestModel {
    public String departmentId;
    public Boolean idPublic;
    public String title;
    public String content;
    /**
     * Takes all four values at once; the isPublic argument goes into the idPublic field, and a
     * null Boolean stays null.
     */
    public CreateDepartmentNoticeRequestModel(String departmentId, Boolean isPublic, String title, String content) {
        this.departmentId = departmentId;
        this.idPublic = isPublic;
        this.title = title;
        this.content = content;
    }
}
