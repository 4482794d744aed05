/*
 * Handles POST replies in the same way as the GET callbacks: it records the URL and body, converts
 * the text with InfiniteLocalSwitch.Infinite2Local, parses it into returnType and branches on
 * result. "success" feeds onGetDatas, and "Invalid.LongTicket" blanks the stored ticket and opens
 * the login screen. Other results, transport errors and exceptions end in onRequestFailedOpt, with
 * an optional toast.
 */
package com.torlanex.android.zuoyejun.net;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.torlanex.android.zuoyejun.activities.LoginActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base callback for POST requests. The payload is passed to onGetDatas as the type argument.
 */
public abstract class BasePostResponseCallback<T> extends Callback<String> {

    private Activity activity;
    private Type returnType;
    private Gson gson;
    private int netRequestCode;
    private boolean showToastMsg;

    /**
     * In this form toasts are on, and netRequestCode is handed to the login screen if the ticket
     * is rejected.
     */
    public BasePostResponseCallback(Activity activity, Type returnType, Gson gson, int netRequestCode) {
        this.activity = activity;
        this.returnType = returnType;
        this.gson = gson;
        this.netRequestCode = netRequestCode;
        this.showToastMsg = true;
    }

    public BasePostResponseCallback(Activity activity, Type returnType, Gson gson, int netRequestCode, boolean showToastMsg) {
        this.activity = activity;
        this.returnType = returnType;
        this.gson = gson;
        this.netRequestCode = netRequestCode;
        this.showToastMsg = showToastMsg;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {

        // The body can be read only once, so it is recorded with its URL and returned for
        // onResponse.
        String responseString = response.body().string();
        String requestAndResponse = response.request().url() + "\n" + responseString;
        TrackingUtils.recordNetworkResponse(activity, requestAndResponse);
        return responseString;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Subclass cleanup runs before the error is recorded and the optional request_error toast
        // is shown.
        onRequestFailedOpt();
        TrackingUtils.recordNetworkError(activity, call.request().url().toString() + "\n" + e.getMessage());

        if (showToastMsg) {
            ToastUtils.showResToast(activity, R.string.request_error);
        }
    }

    @Override
    public void onResponse(String response, int id) {

        String localResponse = InfiniteLocalSwitch.Infinite2Local(response);

        try {
            // returnType must describe a BasePostResponseModel; a missing result field makes the
            // check below throw into the catch.
            BasePostResponseModel responseModel = gson.fromJson(localResponse, returnType);

            if (responseModel.result.equalsIgnoreCase("success")) {
                // The cast to T is unchecked and erased, so a payload of the wrong type shows up
                // only when the subclass's onGetDatas is entered with its concrete type. The
                // resulting ClassCastException lands in the catch and calls onRequestFailedOpt.
                onGetDatas((T) responseModel.payload);
            } else {
                if (responseModel.result.equalsIgnoreCase("Invalid.LongTicket")) {
                    AppAplication application = ((AppAplication)activity.getApplication());
                    // The long ticket is blanked, and onRequestFailedOpt runs, before the login
                    // screen is launched.
                    AppPropertyStore.setLongTicket(application.getDaoSession().getAppPropertyDao(), "");

                    onRequestFailedOpt();
                    netResultNeedLogin(netRequestCode);

                } else {
                    onRequestFailedOpt();
                    onGetDatasFailed(responseModel.result, responseModel.message);
                }
            }
        } catch (Exception e) {
            // This also catches exceptions thrown from onGetDatas, so a subclass error after a
            // success still ends in onRequestFailedOpt.
            e.printStackTrace();
            onRequestFailedOpt();
        }
    }

    public abstract void onRequestFailedOpt();
    public abstract void onGetDatas(T payloadModel);

    /**
     * Shows the server's message unless toasts are off or the result is "Duplicate.Request.Id" in
     * any case.
     */
    public void onGetDatasFailed(String error, String message) {
        if (showToastMsg) {
            if (!error.equalsIgnoreCase("Duplicate.Request.Id")) {
                ToastUtils.showToast(activity, message);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity forward and closes the activities
     * above it; the result returns under INTENT_CODE_USER_NEED_LOGIN.
     */
    public void netResultNeedLogin(int netRequestCode) {

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("netRequestCode", netRequestCode);
        activity.startActivityForResult(intent, Utils.INTENT_CODE_USER_NEED_LOGIN);
    }
}
