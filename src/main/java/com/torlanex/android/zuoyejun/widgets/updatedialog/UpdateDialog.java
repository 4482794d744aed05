/*
 * Update prompt built from an UpdateInfo: the constructor fills the title with the version name
 * and the notes, and both buttons route through onClick. Tapping update runs download, which locks
 * both buttons and fetches the APK through HttpUtils; on success the dialog closes and install
 * hands the file to the system, on failure a message shows and the buttons unlock so the user can
 * retry or close.
 */
package com.torlanex.android.zuoyejun.widgets.updatedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlanex.android.zuoyejun.listeners.DownloadCallback;
import com.torlanex.android.zuoyejun.net.HttpUtils;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.StorageUtils;

import java.io.File;

/**
 * Tells of a newer version with its notes. "Update" downloads its APK into the apk folder and
 * hands it to the system installer; "later" closes the dialog.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed to downloadFileRequest and handed back to the callbacks, which ignore it.
     */
    private static final int DOWNLOAD_REQUEST_CODE = 60001;
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Activity activity;
    private final UpdateInfo updateInfo;

    private TextView progressView;
    private View laterButton, updateButton;

    public UpdateDialog(Activity activity, UpdateInfo updateInfo) {
        super(activity);
        this.activity = activity;
        this.updateInfo = updateInfo;

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.update_dialog_title, updateInfo.versionName));
        ((TextView) findViewById(R.id.notes)).setText(updateInfo.description);
        progressView = (TextView) findViewById(R.id.progress);
        laterButton = findViewById(R.id.btn_later);
        updateButton = findViewById(R.id.btn_update);
        laterButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_later) {
            dismiss();
        } else if (v.getId() == R.id.btn_update) {
            download();
        }
    }

    private void download() {
        // With both buttons disabled neither a second download nor a close by the later button can
        // start while one runs.
        laterButton.setEnabled(false);
        updateButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        progressView.setText(R.string.update_dialog_downloading);

        AppAplication application = AppAplication.getInstance();
        HttpUtils httpUtils = new HttpUtils(application.getDaoSession().getAppPropertyDao(), application, new Gson(), activity);
        // One file per version, so an APK already downloaded is installed again without a new
        // download.
        httpUtils.downloadFileRequest(updateInfo.url, StorageUtils.getApkDir(), "zuoyejun-" + updateInfo.versionCode + ".apk",
                DOWNLOAD_REQUEST_CODE, new DownloadCallback() {
                    @Override
                    public void onSuccess(int requestCode, File file) {
                        dismiss();
                        install(file);
                    }

                    @Override
                    public void onFailed(int requestCode) {
                        // Unlocking lets the user retry, which downloads to the same versioned
                        // file name, or close.
                        progressView.setText(R.string.update_dialog_download_failed);
                        laterButton.setEnabled(true);
                        updateButton.setEnabled(true);
                    }
                });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7 a file: address may not leave the app; the installer gets a content:
        // address from the app's FileProvider with leave to read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for this package with a path
            // covering the apk folder, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        // Data and type are set together, since setting them separately with setData and setType
        // clears the other.
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
