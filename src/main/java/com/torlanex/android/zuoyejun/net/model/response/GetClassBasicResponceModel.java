/*
 * Basic class details in which every field, including counts such as memberAmount, is a String, so
 * numeric values must be parsed before doing arithmetic.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetClassBasicResponceModel 
{
    public String T1;
    public String T2;
    public String T3;
    public String avatar;
    public String classId;
    public String departmentNumber;
    public String master;
    public String memberAmount;

    public String name;
}
