/*
 * Sets up process-wide services when the app process starts: multidex loading first, then the base
 * URLs, the chat UI kit, logging, the audio converter, push registration, a default crash handler
 * and a shared HTTP client. The single instance is kept in a static field so other code can reach
 * it through getInstance. The database session and the device id are built lazily on first request
 * and then cached in fields.
 */
package com.torlanex.android.zuoyejun.utils;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;

import com.hyphenate.easeui.controller.EaseUI;
import com.torlanex.android.zuoyejun.daos.DaoMaster;
import com.torlanex.android.zuoyejun.daos.DaoSession;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.push.MyPushIntentService;
import com.lm.android.library.audioconvert.AudioConverter;
import com.lm.android.utils.DeviceUtils;
import com.lm.android.utils.StringUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.mym.plog.PLog;
import org.mym.plog.config.PLogConfig;

public class AppAplication extends Application {

    private static AppAplication instance;
    private DaoSession daoSession;

    private String deviceId;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // before any startup code touches them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Urls.refreshUrls(Urls.defaultUrl);
        // getInstance returns null until this assignment runs.
        instance = this;
        EaseUI.getInstance().init(this, null);
        PLogConfig pLogConfig = new PLogConfig.Builder()
                .keepInnerClass(true)
                .keepLineNumber(true)
                .useAutoTag(true).build();
        PLog.init(pLogConfig);
        AudioConverter.load(this, new com.lm.android.library.audioconvert.callback.LoadCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess() {

            }
        } );
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        // Both callbacks only log the result; a failed registration does not stop startup.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.checkMessage("umeng deviceToken = "+deviceToken);
            }
            @Override
            public void onFailure(String s, String s1) {
                Logger.checkMessage("umeng error = "+ s+"\n"+s1);
            }
        });
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        // init uncaughtExcaptionHandler
        CrashHandler crashHandler=CrashHandler.getInstance();
        // The handler gets the application context before it is installed as the default for
        // threads that have no handler of their own.
        crashHandler.setContext(instance);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        initOkHttp();
    }

    private void initOkHttp(){
        // Each timeout is 30000 ms, which is 30 s; the response cache in StorageUtils' cache
        // directory is capped at 10485760 bytes, which is 10 MiB.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L,TimeUnit.MILLISECONDS)
                .readTimeout(30000L,TimeUnit.MILLISECONDS)
                .writeTimeout(30000L,TimeUnit.MILLISECONDS)
                .cache(new Cache(new File(StorageUtils.getCacheDir()),10485760L))
                .build();
        // OkHttpUtils requests made after this call use this client and its timeouts and cache.
        OkHttpUtils.initClient(okHttpClient);
    }

    public static AppAplication getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads making the first call at the same time create only one
     * session.
     */
    public synchronized DaoSession getDaoSession() {
        if(daoSession == null) {
            initDaoSession();
        }
        return daoSession;
    }

    private void initDaoSession() {
        // Opens the database file named "zuoyejun", creating it if needed; the writable handle
        // then backs the single session.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zuoyejun");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public String getAppDeviceId() {
        if(StringUtils.isEmpty(deviceId)) {
            // The id is the MAC address followed by the Android ID. It is cached after the first
            // non-empty result, so later calls do not query the device again.
            deviceId = DeviceUtils.getMacAddress(instance) + DeviceUtils.getAndroidID(instance);
        }
        return deviceId;
    }
}
