/*
 * Settings screen with a cache-clearing row and a logout button, both handled in onViewClick.
 * Clearing first measures five cache directories on a background thread. It then shows a
 * confirmation dialog on the UI thread with the total size, and deletes those directories only if
 * the user confirms. Logging out blanks the stored ticket and user profile values, then opens
 * LoginActivity. A UI test entry exists, but its view is hidden.
 */
package com.torlanex.android.zuoyejun.activities.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torlanex.android.zuoyejun.activities.LoginActivity;
import com.torlanex.android.zuoyejun.activities.test.TestActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.ConvertUtils;
import com.lm.android.utils.FileUtils;

public class SettingActivity extends BaseActivity
{
    private LinearLayout cleanCacheLayout;
    
    private Button exitButton;
    
    private TextView uiTestView;
    
    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_settings;
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initView()
    {
        enableHomeButton();
        applyTitle(R.string.setting);
        cleanCacheLayout = (LinearLayout) findViewById(R.id.btn_clean_cache);
        // Both views use the inherited clickListener; onViewClick tells them apart by view id.
        cleanCacheLayout.setOnClickListener(clickListener);
        
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(clickListener);
        
        uiTestView = (TextView) findViewById(R.id.test_ui);
        //隐藏测试项
        uiTestView.setVisibility(View.GONE);
    }
    
    /**
     * Opens TestActivity. It is public and takes a View, which is the signature of an XML onClick
     * handler.
     */
    public void gotoUITest(View view)
    {
        startActivity(new Intent(activity, TestActivity.class));
    }

    @Override
    protected void initMenu(Menu menu)
    {

    }

    @Override
    protected void onViewClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_clean_cache:
                showLoading();
                // Summing directory sizes reads the file system, so it runs off the main thread;
                // clearCache switches back to the UI thread for the dialog.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        clearCache();
                    }
                }.start();
                break;
            case R.id.btn_exit:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNavigateBack()
    {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }

    /**
     * 清除缓存
     */
    private void clearCache()
    {
        // Total bytes across the five cache directories. The same five are deleted on
        // confirmation, so the reported size matches what is removed.
        long allCacheSize = FileUtils.getDirLength(StorageUtils.getImageCacheDir()) +
                FileUtils.getDirLength(StorageUtils.getCompressedImageDir()) +
                FileUtils.getDirLength(StorageUtils.getCompressOutputDir()) +
                FileUtils.getDirLength(StorageUtils.getOtherCacheDir()) +
                FileUtils.getDirLength(StorageUtils.getPdfCacheDir());
        // A total of zero or less shows as 0M; otherwise ConvertUtils picks a readable size unit.
        final String stringCacheSize = allCacheSize <= 0 ? "0M" : ConvertUtils.byte2FitMemorySize(allCacheSize);
        dismissLoading();
        // The dialog must be built on the UI thread, while this method runs on the worker thread
        // started in onViewClick.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new MaterialDialog.Builder(activity)
                        .content(String.format(getString(R.string.clean_cache_confirm_content), stringCacheSize))
                        .positiveText(R.string.del)
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction dialogAction)
                            {
                                //清空所有的缓存
                                FileUtils.deleteDir(StorageUtils.getImageCacheDir());
                                FileUtils.deleteDir(StorageUtils.getCompressedImageDir());
                                FileUtils.deleteDir(StorageUtils.getCompressOutputDir());
                                FileUtils.deleteDir(StorageUtils.getOtherCacheDir());
                                FileUtils.deleteDir(StorageUtils.getPdfCacheDir());
                                // Deletion happens on the UI thread inside the button callback.
                                // The toast reuses the size measured before the dialog opened, not
                                // a fresh count.
                                ToastUtils.showToast(activity, String.format(getString(R.string.clean_cache_del_result), stringCacheSize));
                            }
                        }).negativeText(R.string.cancel).negativeColor(Color.BLACK).show();
            }
        });
    }
    
    /**
     * 退出登录，清除用户信息
     */
    private void logout()
    {
        // Each stored value is overwritten with an empty string rather than removed. LoginActivity
        // is started before this screen finishes, so the user lands on the login page.
        AppPropertyStore.setLongTicket(appPropertyDao, "");
        AppPropertyStore.setUserName(appPropertyDao, "");
        AppPropertyStore.setUserId(appPropertyDao, "");
        AppPropertyStore.setUserSubject(appPropertyDao, "");
        AppPropertyStore.setUserGradeName(appPropertyDao, "");
        AppPropertyStore.setUserDepartmentName(appPropertyDao, "");
        AppPropertyStore.setUserAvatar(appPropertyDao, "");
        startActivity(new Intent(activity, LoginActivity.class));
        finish();
    }
}
