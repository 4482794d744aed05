/*
 * Holds one system message: its id, content, creation time and related homework deployment id.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 系统信息自定义详情
 */

public class SystemMessageModel {
    public String content;
    public String messageId;
    public long createTime;
    public String homeworkDeploymentId;
}
