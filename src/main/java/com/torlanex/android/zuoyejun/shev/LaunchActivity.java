/*
 * Entry screen that sets up analytics, asks AppService for upgrade info and then routes the user.
 * Analytics starts with the channel read from the APK and the app start is recorded. If the stored
 * guide flag is set, a four-page image pager is shown and routing waits for onSplashFinished;
 * otherwise openLoginOrMain runs at once. Routing clears the guide flag, opens login when no long
 * ticket is stored and MainActivity otherwise, then finishes this screen.
 */
package com.torlanex.android.zuoyejun.shev;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torlanex.android.zuoyejun.activities.LoginActivity;
import com.torlanex.android.zuoyejun.activities.MainActivity;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.listeners.ActivityTitleListener;
import com.torlanex.android.zuoyejun.listeners.SplashFinishListener;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.enums.ServiceActionType;
import com.torlanex.android.zuoyejun.fragments.ImagePreviewFragment;
import com.torlanex.android.zuoyejun.services.AppService;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends AppCompatActivity implements SplashFinishListener, ActivityTitleListener{

    private CustomViewPager viewPager;
    private AppPropertyDao appPropertyDao;

    private List<BaseFragment> fragments;
    private FragmentPagerTabAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        appPropertyDao = AppAplication.getInstance().getDaoSession().getAppPropertyDao();

        String channelId = WalleChannelReader.getChannel(getApplicationContext());
        String appKey = AnalyticsConfig.getAppkey(getApplicationContext());

        // An empty channel embedded in the APK falls back to the channel from the analytics
        // configuration.
        if(StringUtils.isEmpty(channelId))
            channelId = AnalyticsConfig.getChannel(getApplicationContext());

        Logger.checkMessage("channel=" + channelId + "  key=" + appKey);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplicationContext() , appKey , channelId));

        //设置页面统计
        MobclickAgent.openActivityDurationTrack(false);

        //设置异常捕获
        MobclickAgent.setCatchUncaughtExceptions(false);

        TrackingUtils.recordAppStart(this , "Start App");

        // AppService dispatches this action to its upgrade check, which stores the server
        // response; the launch does not wait for it.
        Intent toStartService = new Intent(this , AppService.class);
        toStartService.putExtra("actionType" , ServiceActionType.GET_APP_UPGRADE_INFO);
        startService(toStartService);

        if(AppPropertyStore.isShowUserLaunchGuide(appPropertyDao)) {
            initViewPager();
        }else{
            openLoginOrMain();
        }
    }

    private void initViewPager(){
        // These fields stay null on the no-guide path, where this method never runs.
        viewPager = (CustomViewPager)findViewById(R.id.viewpager);

        fragments = new ArrayList<>();

        fragments.add(ImagePreviewFragment.newInstance(R.drawable.loadingpage1));
        fragments.add(ImagePreviewFragment.newInstance(R.drawable.loadingpage2));
        fragments.add(ImagePreviewFragment.newInstance(R.drawable.loadingpage3));
        fragments.add(ImagePreviewFragment.newInstance(R.drawable.loadingpage4));

        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager() , fragments);

        viewPager.setCanScroll(true);
        viewPager.setAdapter(pagerAdapter);
    }

    private void openLoginOrMain(){
        // Clearing the flag before navigating means the guide appears only until the first route
        // out of this screen, whichever path reaches it.
        AppPropertyStore.setShowUserLaunchGuide(appPropertyDao,false);

        String longTicket = AppPropertyStore.getLongTicket(appPropertyDao);
        // Without a stored long ticket the user goes to login; any non-empty ticket opens
        // MainActivity without being checked here.
        if(StringUtils.isEmpty(longTicket)){
            startActivity(new Intent(LaunchActivity.this , LoginActivity.class));
        }
        else{
            startActivity(new Intent(LaunchActivity.this ,MainActivity.class));
        }
        // Finishing removes this screen, so pressing back from login or main does not return to
        // the guide.
        finish();
    }

    @Override
    public void onSplashFinished() {
        openLoginOrMain();
    }

    @Override
    public void setActivityTitleFromFragment(Object info) {
    }
}
