/*
 * Holds the result of publishing homework; despite its singular name, the field holds a list of
 * deployment ids.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import java.util.List;

/**
 * 发放作业返回模型
 */

public class PublishHomeworkResponseModel {
    public List<String> homeworkDeploymentId;


}
