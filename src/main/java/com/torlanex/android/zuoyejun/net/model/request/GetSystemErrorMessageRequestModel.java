/*
 * Carries only a locale, for system error messages.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetSystemErrorMessageRequestModel {
    public String locale;


}
