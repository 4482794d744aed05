/*
 * Runs the runtime camera permission flow for PermissionTestActivity. requestCameraPermission
 * either opens the camera at once, hands a rationale handler to the activity, or asks the system
 * directly. onCameraPermissionResult then turns the system's answer into openCamera,
 * onCameraDenied or onCameraNeverAskAgain. Both request paths use request code 0, so the activity
 * must pass its permission result to onCameraPermissionResult for the flow to finish.
 */
package com.torlanex.android.zuoyejun.activities.test;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import org.jokar.permissiondispatcher.library.PermissionUtils;

final class CameraPermissionHelper {
    /**
     * One array is shared by the check, the rationale and the request calls, so all three always
     * refer to the same permission.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(PermissionTestActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            // 已有权限时直接执行
            activity.openCamera();
            return;
        }

        // A rationale is due when the user has refused before. The activity then decides, through
        // the handler, whether to proceed or cancel.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showRationaleForCamera(new PermissionRequestHandler(activity));
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    CAMERA_PERMISSIONS,
                    0);
        }
    }

    static void onCameraPermissionResult(PermissionTestActivity activity,
                                         int requestCode, int[] grantResults){
        // Code 0 is the only code this helper sends, so results for any other request are ignored.
        if (requestCode != 0) {
            return;
        }

        // For apps targeting below API 23 the result array is not used; the current permission
        // state alone decides denial.
        if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.onCameraDenied();
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)){
            activity.openCamera();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.onCameraNeverAskAgain();
        }else {
            activity.onCameraDenied();
        }
    }
    /**
     * 展示权限说明后继续申请或取消申请
     */
    private static final class PermissionRequestHandler implements org.jokar.permissiondispatcher.library.PermissionRequest {
        /**
         * The rationale UI holds this handler, so the activity is held weakly; once it is
         * collected, proceed and cancel do nothing.
         */
        private final WeakReference<PermissionTestActivity> activityRef;

        private PermissionRequestHandler(PermissionTestActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            PermissionTestActivity activity = activityRef.get();
            if (activity != null) {
                // This uses the same code 0 as the direct request, so the result takes the same
                // path through onCameraPermissionResult.
                ActivityCompat.requestPermissions(
                        activity,
                        CAMERA_PERMISSIONS,
                        0);
            }
        }

        @Override
        public void cancel() {
            PermissionTestActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCameraDenied();
            }
        }
    }
}
