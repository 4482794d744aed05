/*
 * Holds the id and url of an uploaded attachment.
 */
package com.torlanex.android.zuoyejun.net.model.response;

/**
 * 上传附件返回模型
 */

public class UploadAttachmentResponseModel {

    public String id;
    public String url;
}
