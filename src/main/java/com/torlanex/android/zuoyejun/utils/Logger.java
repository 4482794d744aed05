/*
 * Provides argument checks that, when a tag, message, JSON string or error is null, pass a fixed
 * notice string to checkMessage. checkMessage acts only on a null argument, so with those non-null
 * notices each call returns without logging or throwing.
 */
package com.torlanex.android.zuoyejun.utils;

public class Logger {
    public static void checkMessage(String message) {
        if (message == null) {
        	Logger.checkMessage("*** Log Message Could Not Be Null ***");
        }
    }

    public static void checkTagAndMessage(String tag, String message) {
        if ((tag == null) || (message == null)) {
            Logger.checkMessage("*** Log Tag And Message Could Not Be Null ***");
        }
    }

    public static void checkJson(String json) {
        if (json == null) {
        	Logger.checkMessage("*** Log Json Could Not Be Null ***");
        }
    }

    public static void checkTagAndError(String message, Throwable error) {
        if ((message == null) || (error == null)) {
            checkMessage("*** Log Tag And Error Could Not Be Null ***");
        }
    }
}
