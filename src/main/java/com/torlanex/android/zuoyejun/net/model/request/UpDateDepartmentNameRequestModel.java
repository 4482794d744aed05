/*
 * Request body for renaming a department.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class UpDateDepartmentNameRequestModel
{

    public String departmentId;
    public String departmentName;

    /**
     * The only constructor takes both the department id and the new name; no no-argument
     * constructor is declared.
     */
    public UpDateDepartmentNameRequestModel(String departmentId, String departmentName)
    {
        this.departmentId = departmentId;
        this.departmentName = departmentName;
    }


}
