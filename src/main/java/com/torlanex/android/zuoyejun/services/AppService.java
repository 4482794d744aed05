/*
 * Background service that runs one job per start request, chosen by the ServiceActionType under
 * the "actionType" extra: fetching upgrade info, inserting a tracking record, a weekly database
 * backup, loading chat member names, or syncing knowledge points. onCreate wires the DAOs, Gson,
 * HttpUtils and KnowledgePointCache from the application's DAO session. Every job reads these
 * fields, so it depends on onCreate having run first, which the platform does before any start
 * command. Network jobs work through callbacks: responses are written into AppPropertyStore and
 * failures are ignored. Member loading chains two requests: departments first, then one member
 * request per department.
 */
package com.torlanex.android.zuoyejun.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.daos.TrackingsDao;
import com.torlanex.android.zuoyejun.enums.ServiceActionType;
import com.torlanex.android.zuoyejun.enums.TrackingType;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallbackForService;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.HttpUtils;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetChatMembersRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassesGroupListResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentListResponseModel;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.KnowledgePointCache;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;

public class AppService extends Service {

    /**
     * Runtime class name, so a subclass reports its own; httpGet passes it to HttpUtils with every
     * request.
     */
    protected final String className = this.getClass().getName();
    protected Context context;
    protected TrackingsDao trackingsDao;
    protected AppPropertyDao appPropertyDao;
    protected AppAplication application;
    protected Gson gson;
    private HttpUtils httpUtils;
    private KnowledgePointCache kpUpdater;

    public AppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the Context for the request callbacks and file paths.
        this.context = this;
        application = (AppAplication) getApplication();
        trackingsDao = application.getDaoSession().getTrackingsDao();
        appPropertyDao = application.getDaoSession().getAppPropertyDao();
        gson = new Gson();

        // Built after gson is set, since it receives that instance.
        httpUtils = new HttpUtils(appPropertyDao, application, gson, context);
        kpUpdater = new KnowledgePointCache(context, appPropertyDao, application);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; it then runs no job.
        if(intent != null){
            ServiceActionType actionType = (ServiceActionType)intent.getSerializableExtra("actionType");
            switch (actionType){
                // This is the action LaunchActivity sends on every launch.
                case GET_APP_UPGRADE_INFO:
                    checkAppUpgrade();
                    break;
                case RECORD_ADD_RECORD:
                    // Defaults to 0 when the sender set no timestamp.
                    long timestamp = intent.getLongExtra("timestamp" , 0L);
                    TrackingType questionType = (TrackingType)intent.getSerializableExtra("questionGroupType");
                    String details = intent.getStringExtra("details");
                    String currentView = intent.getStringExtra("currentView");
                    TrackingUtils.insertRecord(trackingsDao , timestamp , questionType , details , currentView);
                    break;
                case RECORD_SAVE_DB_TO_LOCAL:
                    // Can be requested on any schedule; backupDatabaseWeekly itself decides
                    // whether a week has passed.
                    backupDatabaseWeekly();
                    break;
                case GET_NAME_LIST:
                    loadRelateDepartments();
                    break;
                case KP_UPDATE:
                    runKpUpdate();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void loadRelateDepartments(){
        GetRelateDepartmentsRequestModel requestModel = new GetRelateDepartmentsRequestModel(appPropertyDao , 1);
        httpGet(Urls.getRelateDepartments,
                requestModel ,
                new BaseGetResponseCallbackForService(context ,
                        new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>(){}.getType() ,
                        gson) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel value) {
                        ArrayList<GetClassesGroupListResponseModel> models = (ArrayList<GetClassesGroupListResponseModel>)value.values;
                        // Each department in the response starts its own member request; an empty
                        // list starts none.
                        for(GetClassesGroupListResponseModel item : models){
                            item.convertData();
                            loadChatMembers(item.departmentId);
                        }
                    }

                    // Failures leave the stored name list as it was.
                    @Override
                    public void onRequestFailedOpt() {

                    }
                });
    }

    private void loadChatMembers(String departmentId){
        GetChatMembersRequestModel requestModel = new GetChatMembersRequestModel(appPropertyDao );
        requestModel.departmentId = departmentId;
        httpGet(Urls.getChatMembers,
                requestModel ,
                new BaseGetResponseCallbackForService(context ,
                        new TypeToken<BaseGetResponseModel<ArrayList<GetStudentListResponseModel>>>(){}.getType() ,
                        gson){
                    @Override
                    public void onGetDatas(BaseGetPayloadModel value) {
                        ArrayList<GetStudentListResponseModel> models = (ArrayList<GetStudentListResponseModel>)value.values;

                        String previousJsonText = AppPropertyStore.getImDepartmentNameList(appPropertyDao);

                        String toSaveJsonText;
                        // Merges rather than replaces: the stored list is parsed, the new members
                        // are appended and the whole list is saved. With 3 stored entries and 2
                        // received, 5 are saved. Repeats are not removed, so loading the same
                        // department twice stores its members twice.
                        if(!StringUtils.isEmpty(previousJsonText)){
                            // Stored entries are decoded as the easeui bean type and the new ones
                            // are appended to the same raw list; Gson writes each element by its
                            // runtime class.
                            ArrayList previous =
                                    gson.fromJson(previousJsonText , new TypeToken<ArrayList<com.hyphenate.easeui.adapter.bean.GetStudentListResponseModel>>(){}.getType());
                            previous.addAll(models);
                            toSaveJsonText = gson.toJson(previous);
                        }
                        else {
                            toSaveJsonText = gson.toJson(models);
                        }

                        AppPropertyStore.setImDepartmentNameList(appPropertyDao , toSaveJsonText);

                    }

                    @Override
                    public void onRequestFailedOpt() {

                    }
                });
    }

    /**
     * 备份数据库
     */
    private void backupDatabaseWeekly(){
        long lastBackupTimestamp = AppPropertyStore.getDbBackupTimestamp(appPropertyDao);
        long currentTimestamp = System.currentTimeMillis();

        // On the first call the baseline is now, so distance is 0 and no backup happens. The
        // baseline is saved, so a backup runs once a week has passed.
        if(lastBackupTimestamp == 0){
            lastBackupTimestamp = currentTimestamp;
            AppPropertyStore.setDbBackupTimestamp(appPropertyDao , currentTimestamp);
        }

        // The absolute value counts a clock set backwards as elapsed time too. Example: a baseline
        // 8 days old gives 691,200,000 ms, above the 604,800,000 ms week, so a backup runs; at 6
        // days (518,400,000 ms) nothing happens.
        long distance = Math.abs(currentTimestamp - lastBackupTimestamp);

        if(distance > 604800000){//7 * 24 * 3600 * 1000
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd" , Locale.getDefault());

            String filePartName = TimeUtils.getCurTimeString(simpleDateFormat);

            // Gives a name of the form <yyyy-MM-dd>-<userId>.dat inside the backup directory.
            String toSaveFileName = filePartName + "-" + AppPropertyStore.getUserId(appPropertyDao) + ".dat";

            String toSaveFilePath = StorageUtils.getBackupDirPath() + File.separator + toSaveFileName;

            // The copy comes before the delete, so the tracking rows about to be cleared are
            // captured in the file.
            FileUtils.copyFile(StorageUtils.getDatabaseFilePath(this.context), toSaveFilePath);

            // Clears the tracking records so the database then holds only rows added after this
            // backup.
            TrackingUtils.deleteAllRecords(trackingsDao);

            //更新时间戳
            AppPropertyStore.setDbBackupTimestamp(appPropertyDao , currentTimestamp);
        }
    }

    private void runKpUpdate(){
        // Delegates to the KnowledgePointCache built in onCreate.
        kpUpdater.syncAllGrades();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkAppUpgrade(){
        // Fetches upgrade info directly through OkHttpUtils rather than httpGet, tagged with this
        // service; the raw response text is stored unparsed as the app update info property.
        OkHttpUtils
                .get()
                .url(Urls.appUpdateInfo)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    // Errors are dropped, leaving any previously stored upgrade info in place.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleUpgradeResponse(response, id);
                    }

                    public void handleUpgradeResponse(String response,int id){
                        Logger.checkMessage(response);
                        AppPropertyStore.setAppUpdateInfo(appPropertyDao , response);
                    }
                });
    }

    /**
     * Shared GET helper: every request made through it carries className as its tag.
     */
    protected void httpGet(String url , Object params , Callback callback){
        httpUtils.httpGetRequest(url , params , callback , className);
    }
}
