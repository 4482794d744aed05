/*
 * Plain update data: UpdateDialog shows versionName and description, names the downloaded file by
 * versionCode and fetches the APK from url.
 */
package com.torlanex.android.zuoyejun.widgets.updatedialog;

/**
 * The update JSON at Urls.appUpdateInfo, which AppService stores as it comes and MainActivity
 * reads: the newest version and where its APK is.
 */
public class UpdateInfo {

    public int versionCode;
    public String versionName;
    /**
     * What the new version brings, shown in the update dialog.
     */
    public String description;
    /**
     * Address of the new version's APK.
     */
    public String url;

}
