/*
 * Handles uncaught exceptions for the whole process. It builds a text report from the app version
 * code, the device info and the full stack trace, passes the report to TrackingUtils.recordCrash,
 * and then kills the process. setContext must be called on the singleton before any crash, because
 * both the report and the tracking call read that context.
 */
package com.torlanex.android.zuoyejun.utils;

import android.content.Context;

import com.lm.android.utils.AppUtils;
import com.lm.android.utils.DeviceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	private static CrashHandler instance;
	private Context context;
	
	private CrashHandler() {
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the single instance lazily; the method is synchronized so two threads calling it for
	 * the first time at once cannot create two instances.
	 */
	public synchronized static CrashHandler getInstance() {
		if (instance != null) {
			return instance;
		}
		else {
			instance = new CrashHandler();
			return instance;
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = "AppVersion = " + AppUtils.getAppVersionCode(context) + 
				"\nDeviceInfo = " + DeviceUtils.getDeviceInfo() + 
				"\n" + formatStackTrace(ex);
		TrackingUtils.recordCrash(context, report);
		
		//result handle, just kill the process!
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private String formatStackTrace(Throwable throwable) {
        Logger.checkTagAndError("error", throwable);
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }
}
