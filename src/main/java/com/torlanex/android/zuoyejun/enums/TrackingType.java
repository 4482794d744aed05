package com.torlanex.android.zuoyejun.enums;

public enum TrackingType
{
    /**
     * No explicit codes; anything persisting the ordinal changes meaning if constants are
     * reordered or inserted.
     */
    UNKOWN,             // 未知
    APP_START,          // 应用程序启动
    APP_EXIT,           // 应用程序退出
    USER_TOUCH,         // 用户按下屏幕
    USER_CLICK_WIDGET,  // 用户单击控件(按钮，菜单...)
    USER_CLICK_KEY,     // 用户按下虚拟键(如:返回键)
    USER_TRANSFORM,     // 用户切换页面
    NETWORK_REQUEST,    // 网络请求
    NETWORK_RESPONSE,   // 网络响应
    NETWORK_ERROR,      // 网络错误
    CRASH,              // 崩溃
    GET_NAME_LIST
}
