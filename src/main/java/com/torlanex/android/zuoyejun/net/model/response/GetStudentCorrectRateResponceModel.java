/*
 * Empty response type with no fields.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class GetStudentCorrectRateResponceModel {

}
