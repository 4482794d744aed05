/*
 * Pairs a user and a department for a survey query.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetSurveyRequestModel {
    public String userId;
    public String departmentId;
}
