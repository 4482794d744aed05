/*
 * Gives app fragments the same setup as the activity base. onAttach stores the host activity,
 * application and property DAO, and casts the host to ActivityTitleListener. onCreateView then
 * builds the loading dialog and HTTP helper. When a layout id is given, it inflates the view and
 * calls initData and then initView. Resume, pause and stop report the page to analytics and to
 * TrackingUtils, and onStop cancels tagged OkHttp requests unless cancelRequestOnStop is false.
 * Results for request code 10001 go to userReLoginSuccess or userReLoginCancel.
 */
package com.torlanex.android.zuoyejun.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.listeners.ActivityTitleListener;
import com.torlanex.android.zuoyejun.listeners.DownloadCallback;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.HttpUtils;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

public abstract class BaseFragment extends Fragment {
    /**
     * The fully qualified class name, used to tag GET requests, the click listener and tracking
     * records.
     */
    protected final String TAG = getClass().getName();
    /**
     * Holds the host activity, set in onAttach. It is the Context for the dialog, the HTTP helper
     * and tracking.
     */
    public Activity context;
    protected AppAplication appAplication;
    protected Dialog loadingDialog;
    protected SafeClickListener clickListener;
    protected ActivityTitleListener setActivityTitleListener;
    protected AppPropertyDao appPropertyDao;
    protected HttpUtils httpUtils;
    /**
     * Subclasses set this false to keep tagged requests alive after onStop.
     */
    protected boolean cancelRequestOnStop = true;

    protected Gson gson;


    {
        gson = new Gson();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = getActivity();
        appAplication = AppAplication.getInstance();
        appPropertyDao = appAplication.getDaoSession().getAppPropertyDao();
        // This throws ClassCastException unless the host implements ActivityTitleListener, which
        // BaseActivity does.
        setActivityTitleListener = (ActivityTitleListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These are built in onCreateView, so loadingDialog and httpUtils stay null until the view
        // is first created, and each new view replaces them.
        loadingDialog = new Dialog(context, R.style.LoadingDialog);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);

        httpUtils = new HttpUtils(appPropertyDao, appAplication, gson, context);

        View view = null;

        // With a layout id of 0 or less nothing is inflated, clickListener stays null, initData
        // and initView are skipped, and null is returned.
        if (returnLayoutRes() > 0) {
            view = inflater.inflate(returnLayoutRes(), container, false);
            clickListener = new SafeClickListener(TAG) {
                @Override
                public void onSafeClick(View view) {
                    onViewClickListener(view);
                }
            };

            // initData and initView run after clickListener exists, so initView can attach it to
            // views.
            initData(savedInstanceState);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name is the full class name, which the onPageEnd call in onPause repeats to
        // close the same page.
        MobclickAgent.onPageStart(getClass().getName());

        TrackingUtils.recordEnter(context, getClass().getSimpleName(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();

        TrackingUtils.recordLeave(context, getClass().getSimpleName(), TAG);

        // When the flag is false, GET requests keep running after stop and their callbacks may
        // arrive later.
        if (cancelRequestOnStop) {
            OkHttpUtils.getInstance().cancelTag(TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Cancels the shared toast for the whole app, not just this fragment's.
        ToastUtils.cancelToast();
    }


    protected void setActivityTitle(Object o) {
        // The listener is null only before onAttach, since onAttach either sets it or throws.
        if (setActivityTitleListener != null) {
            setActivityTitleListener.setActivityTitleFromFragment(o);
        }
    }

    protected abstract void initView(View view);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract int returnLayoutRes();

    protected abstract void onViewClickListener(View view);

    protected abstract void userReLoginSuccess(int requestCode);

    protected abstract void userReLoginCancel(int requestCode);


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Dispatch works as in BaseActivity, but goes to the re-login hooks. A missing
                // netRequestCode extra gives 0, and a null Intent skips the hook.
                case 10001:
                    if (data != null) {
                        int netRequestCode = data.getIntExtra("netRequestCode", 0);
                        userReLoginSuccess(netRequestCode);
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 10001:
                    if (data != null) {
                        int netRequestCode = data.getIntExtra("netRequestCode", 0);
                        userReLoginCancel(netRequestCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void httpGetRequest(String url, Object obj, Callback callback){
        // Only GET requests carry TAG, so only they are cancelled by onStop.
        httpUtils.httpGetRequest(url, obj, callback, TAG);
    }

    protected void httpPostRequest(String url, Object obj, com.zhy.http.okhttp.callback.Callback callback){
        httpUtils.httpPostRequest(url, obj, callback);
    }

    protected void uploadAttachment(int position, int requestCode, String fileName, File file, UploadCallback uploadCallback) {
        httpUtils.uploadAttachment(position, requestCode, fileName, file, uploadCallback);
    }

    protected void downloadFileRequest(String url, String fileType, String description, int shareId, DownloadCallback downloadCallback) {
        // Downloads go straight to httpUtils without TAG, so onStop does not cancel them.
        httpUtils.downloadFileRequest(url, fileType, description, shareId, downloadCallback);
    }
}
