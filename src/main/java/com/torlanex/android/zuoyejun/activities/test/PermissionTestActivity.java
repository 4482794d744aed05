/*
 * Runs the camera permission flow from one button. onViewClick hands this activity to
 * CameraPermissionHelper, and the package-private methods below are the answers to each outcome:
 * open the camera, explain first, or tell the user of a denial. Permission results come back
 * through onRequestPermissionsResult and are forwarded to the same helper.
 */
package com.torlanex.android.zuoyejun.activities.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

import org.jokar.permissiondispatcher.library.PermissionRequest;

/**
 * Tries the camera permission through CameraPermissionHelper: a button asks for it and opens the
 * camera once it is granted; a rationale, a denial and a "never ask again" each get their answer.
 */
public class PermissionTestActivity extends BaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_permission_test;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        enableHomeButton();
        findViewById(R.id.btn_camera).setOnClickListener(clickListener);
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.btn_camera) {
            // The tap goes through the helper rather than straight to openCamera, so the camera is
            // reached only by way of the permission check.
            CameraPermissionHelper.requestCameraPermission(this);
        }
    }

    void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
        // Starting the intent then would throw ActivityNotFoundException, so a toast is shown
        // instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils.showResToast(activity, R.string.permission_test_no_camera);
        }
    }

    /**
     * The pending request is captured by both dialog buttons: confirm calls proceed to go on with
     * the system request, and cancel calls cancel to stop it.
     */
    void showRationaleForCamera(final PermissionRequest request) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_test_camera_rationale)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onCameraDenied() {
        ToastUtils.showResToast(activity, R.string.permission_test_camera_denied);
    }

    void onCameraNeverAskAgain() {
        ToastUtils.showResToast(activity, R.string.permission_test_camera_never_ask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first so the superclass handling still happens; the helper then matches
        // requestCode and grantResults against its own request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRequestSuccess(int netRequestCode) {

    }

    @Override
    protected void onRequestCancel(int netRequestCode) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }
}
