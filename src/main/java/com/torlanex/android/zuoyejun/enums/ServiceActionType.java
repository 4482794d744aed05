/*
 * Lists service actions, each with a fixed int code that differs from its ordinal, such as 9999
 * for GET_APP_UPGRADE_INFO.
 */
package com.torlanex.android.zuoyejun.enums;

public enum ServiceActionType
{
    EXIT(0),
    GET_APP_UPGRADE_INFO(9999),

    RECORD_ADD_RECORD(1),
    RECORD_SAVE_DB_TO_LOCAL(2),
    RECORD_UPLOAD_TO_SERVER(3),

    GET_NAME_LIST(4),
    KP_UPDATE(5);

    ServiceActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
