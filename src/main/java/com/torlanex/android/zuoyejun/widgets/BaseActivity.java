/*
 * Gives every app activity the same setup before handing control to subclass hooks. onCreate sets
 * the layout, loading dialog, HTTP helper, toolbar and click listener, then calls initData and
 * then initView, so subclasses can use these fields there. Resume and stop report the screen to
 * analytics and to TrackingUtils, and onStop also cancels OkHttp requests tagged with the class
 * name. Back presses and the toolbar home item both go to onNavigateBack. Results for request code
 * 10001 are passed on as onRequestSuccess or onRequestCancel.
 */
package com.torlanex.android.zuoyejun.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.listeners.ActivityTitleListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.HttpUtils;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements ActivityTitleListener {

    public Gson gson;
    /**
     * The fully qualified class name. It serves as the OkHttp tag for GET calls, the
     * SafeClickListener tag and the tracked current view.
     */
    protected final String tag = getClass().getName();

    protected Toolbar toolbar;
    protected Activity activity;
    protected AppAplication application;
    protected Dialog loadingDialog;
    protected SafeClickListener clickListener;
    protected AppPropertyDao appPropertyDao;
    protected HttpUtils httpUtils;

    {
        // This instance initializer runs before onCreate, so gson is ready when HttpUtils receives
        // it.
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned first because the push agent, dialog and HTTP helper below all take
        // it.
        activity = this;

        PushAgent.getInstance(activity).onAppStart();

        application = AppAplication.getInstance();
        appPropertyDao = application.getDaoSession().getAppPropertyDao();
        // A layout id of 0 or less means no content view is set here.
        if (getLayoutRes() > 0) {
            setContentView(getLayoutRes());
        }

        loadingDialog = new Dialog(activity, R.style.LoadingDialog);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);

        httpUtils = new HttpUtils(appPropertyDao, application, gson, activity);

        // The toolbar is looked up after setContentView and is null when the layout has no
        // R.id.toolbar view. In that case enableHomeButton and applyTitle do nothing.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // One listener is shared by the subclass's views and passes clicks through
        // SafeClickListener to onViewClick.
        clickListener = new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View view) {
                onViewClick(view);
            }
        };

        // initData runs before initView, and both run after every field above is set.
        initData(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(activity);

        // This is recorded on every resume, so returning from another screen counts as a new
        // enter.
        TrackingUtils.recordEnter(activity, this.getClass().getSimpleName(), tag);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();

        TrackingUtils.recordLeave(activity, this.getClass().getSimpleName(), tag);

        // Cancels requests that carry this tag, which httpGet sends. httpPost and uploadFile do
        // not pass the tag.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Cancels the app-wide shared toast, including one shown by another screen.
        ToastUtils.cancelToast();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is recorded before normal handling, and the superclass result is
        // returned unchanged.
        TrackingUtils.recordKeyClick(activity, keyCode, tag);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;

        // With a menu id of 0 or less nothing is inflated and initMenu is skipped, but true is
        // still returned.
        if (getMenuRes() > 0) {
            getMenuInflater().inflate(getMenuRes(), menu);
            initMenu(menu);
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // This replaces the default finish, so closing the screen is left to onNavigateBack.
        onNavigateBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // android.R.id.home is the toolbar up arrow that enableHomeButton turns on.
        if (item.getItemId() == android.R.id.home) {
            onNavigateBack();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    protected void enableHomeButton() {
        if (toolbar != null) {
            // getSupportActionBar is non-null here because onCreate calls setSupportActionBar
            // whenever the toolbar was found.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A String is used as the title text and an Integer as a string resource id. Other types are
     * ignored without logging. A null toolbar or null title logs a message instead.
     */
    protected void applyTitle(Object title) {
        if (toolbar != null && title != null) {
            if (title instanceof String) {
                setTitle((CharSequence) title);
            } else if (title instanceof Integer) {
                setTitle((Integer) title);
            }
        } else {
            Logger.checkTagAndMessage(tag, "toolbar or title must not be null !!!");
        }
    }

    @Override
    public void setActivityTitleFromFragment(Object title) {
        applyTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The result for 10001 carries netRequestCode. A missing extra yields 0, and a
                // null Intent skips the callback entirely.
                case 10001:
                    if (data != null) {
                        int netRequestCode = data.getIntExtra("netRequestCode", 0);
                        onRequestSuccess(netRequestCode);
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
                        onRequestCancel(netRequestCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both loading methods check isShowing, so calling them twice does nothing extra.
     */
    protected void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void httpGet(String url, Object obj, com.zhy.http.okhttp.callback.Callback callback){
        // Only GET requests are sent with tag, so only they are cancelled in onStop.
        httpUtils.httpGetRequest(url, obj, callback, tag);
    }

    protected void httpPost(String url, Object obj, com.zhy.http.okhttp.callback.Callback callback){
        httpUtils.httpPostRequest(url, obj, callback);
    }

    protected void uploadFile(int position, int requestCode, String fileName, File file, UploadCallback uploadCallback) {
        httpUtils.uploadAttachment(position, requestCode, fileName, file, uploadCallback);
    }

    /**
     * initData and initView are called from onCreate in that order. getLayoutRes and getMenuRes
     * return 0 or less when there is no layout or menu.
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract int getLayoutRes();

    protected abstract int getMenuRes();

    protected abstract void initMenu(Menu menu);

    protected abstract void onViewClick(View view);

    protected abstract void onRequestSuccess(int netRequestCode);

    protected abstract void onRequestCancel(int netRequestCode);

    protected abstract void onNavigateBack();
}
