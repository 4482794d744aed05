/*
 * Authorization response with a long ticket, a refresh token, ticketDateThru as a boxed Long, and
 * the user type.
 */
package com.torlanex.android.zuoyejun.net.model.response;

public class AuthorizeResponse
{
    public String longTicket;
    public String refreshToken;
    public Long ticketDateThru;
    public String userType;
}
