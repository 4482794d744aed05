package com.torlanex.android.zuoyejun.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torlanex.android.zuoyejun.daos.TrackingsDao;
import com.torlanex.android.zuoyejun.enums.ServiceActionType;
import com.torlanex.android.zuoyejun.enums.TrackingType;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;
import com.torlanex.android.zuoyejun.services.AppService;

public class TrackingUtils {
    /**
     * 程序启动统计
     *
     * @param context context
     * @param level   level
     */
    public static void recordAppStart(Context context, String level) {
        sendRecord(context, TrackingType.APP_START, level, null);
    }

    /**
     * 程序退出统计
     *
     * @param context context
     * @param level   level
     */
    public static void recordAppExit(Context context, String level) {
        sendRecord(context, TrackingType.APP_EXIT, level, null);
        // Asks the service to persist records on exit; it is queued after the exit record, since
        // both are Intents sent to the same service.
        requestDbSave(context);
    }

    /**
     * 界面进入
     *
     * @param context       context
     * @param name          name
     * @param currentView   currentView
     */
    public static void recordEnter(Context context, String name, String currentView) {
        sendRecord(context, TrackingType.USER_TRANSFORM, "Enter " + name, currentView);
    }

    /**
     * 界面离开
     *
     * @param context       context
     * @param name          name
     * @param currentView   currentView
     */
    public static void recordLeave(Context context, String name, String currentView) {
        sendRecord(context, TrackingType.USER_TRANSFORM, "Leave " + name, currentView);
    }

    /**
     * 控件点击
     *
     * @param context       context
     * @param view          view
     * @param currentView   currentView
     */
    public static void recordViewClick(Context context, View view, String currentView) {
        // If the view has no content description, the detail reads "Click null".
        sendRecord(context, TrackingType.USER_CLICK_WIDGET, "Click " + view.getContentDescription(), currentView);
    }

    /**
     * 控件点击
     *
     * @param context       context
     * @param name          name
     * @param currentView   currentView
     */
    public static void recordWidgetClick(Context context, String name, String currentView) {
        sendRecord(context, TrackingType.USER_CLICK_WIDGET, "Click " + name, currentView);
    }

    /**
     * 按键点击记录
     *
     * @param context       context
     * @param keyCode       keyCode
     * @param currentView   currentView
     */
    public static void recordKeyClick(Context context, int keyCode, String currentView) {

        sendRecord(context, TrackingType.USER_CLICK_KEY, "Click keyCode = " + keyCode, currentView);
    }

    /**
     * 崩溃记录
     *
     * @param context  context
     * @param message message
     */
    public static void recordCrash(Context context, String message) {
        sendRecord(context, TrackingType.CRASH, message, null);
    }

    /**
     * 网络请求回应记录
     *
     * @param context context
     * @param message message
     */
    public static void recordNetworkResponse(Context context, String message) {
        // The context's class name stands in for the current view, so pass the screen's own
        // context, not the application.
        sendRecord(context, TrackingType.NETWORK_RESPONSE, message, context.getClass().getName());
    }

    /**
     * 网络请求错误记录
     *
     * @param context context
     * @param message message
     */

    public static void recordNetworkError(Context context, String message) {
        sendRecord(context, TrackingType.NETWORK_ERROR, message, context.getClass().getName());
    }

    /**
     * Records go through AppService as an Intent, so callers never touch the database; the service
     * reads these same extra keys, so names must stay in sync.
     */
    private static void sendRecord(Context context, TrackingType type, String details, String currentView) {
        Intent intent = new Intent(context, AppService.class);
        intent.putExtra("actionType", ServiceActionType.RECORD_ADD_RECORD);
        intent.putExtra("timestamp", System.currentTimeMillis());
        // The tracking type travels under the key "questionGroupType", and the receiving side must
        // read that key.
        intent.putExtra("questionGroupType", type);
        intent.putExtra("details", details);
        // currentView may be null, as for app start, exit and crash records.
        intent.putExtra("currentView", currentView);
        context.startService(intent);
    }

    public static void requestDbSave(Context context) {
        Intent intent = new Intent(context, AppService.class);
        intent.putExtra("actionType", ServiceActionType.RECORD_SAVE_DB_TO_LOCAL);
        context.startService(intent);
    }


    /**
     * Runs on the caller's thread and writes straight to the DAO; the service side uses this
     * rather than sendRecord.
     */
    public static void insertRecord(TrackingsDao trackingsDao, long timestamp, TrackingType type, String details, String currentView) {
        TrackingRecord record = new TrackingRecord();
        record.setTimestamp(timestamp);
        record.setRecordType(type);
        record.setDetail(details);
        record.setCurrentView(currentView);
        trackingsDao.insert(record);
    }

    public static void deleteAllRecords(TrackingsDao trackingsDao) {
        trackingsDao.deleteAll();
    }
}
