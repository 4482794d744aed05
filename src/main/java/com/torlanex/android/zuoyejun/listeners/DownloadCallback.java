/*
 * Success carries the downloaded File; failure carries only the request code.
 */
package com.torlanex.android.zuoyejun.listeners;

import java.io.File;

/**
 * Result of a file download; requestCode is the one the download was started with.
 */
public interface DownloadCallback {
    void onSuccess(int requestCode, File file);

    void onFailed(int requestCode);
}
