/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): the error codes the app compares.
 */
package com.hyphenate;

public class EMError {

    public static final int INVALID_USER_NAME = 101;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int SERVER_SERVICE_RESTRICTED = 305;
}
