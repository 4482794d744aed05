/*
 * Success carries the server's list of UploadAttachmentResponseModel for the upload; failure
 * carries only the position and request code, to tell which upload failed.
 */
package com.torlanex.android.zuoyejun.listeners;

import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;

import java.util.List;

/**
 * Result of one attachment upload; position and requestCode are the ones it was started with.
 */
public interface UploadCallback {
    void onUploadSuccess(int position, int requestCode, List<UploadAttachmentResponseModel> attachments);

    void onUploadFailed(int position, int requestCode);
}
