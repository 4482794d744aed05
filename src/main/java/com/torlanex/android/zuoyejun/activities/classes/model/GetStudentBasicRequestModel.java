/*
 * Carries a single user id for a request, set at construction.
 */
package com.torlanex.android.zuoyejun.activities.classes.model;

public class GetStudentBasicRequestModel
{
    public GetStudentBasicRequestModel(int userId)
    {
        this.userId = userId;
    }

    public int userId;
}
