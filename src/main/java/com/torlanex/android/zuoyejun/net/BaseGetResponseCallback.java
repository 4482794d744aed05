/*
 * Turns a GET reply into calls on a subclass. The HTTP library first runs parseNetworkResponse,
 * which reads the body as text and records the URL plus the body, then passes that string to
 * onResponse. onResponse converts it with InfiniteLocalSwitch.Infinite2Local, parses it with Gson
 * into returnType and branches on result. "success" hands the payload to onGetDatas, and
 * "Invalid.LongTicket" blanks the stored long ticket and opens the login screen. Any other result,
 * a transport error or any exception ends in onRequestFailedOpt, with a toast when showToastMsg
 * allows one.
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
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseGetResponseCallback<T> extends Callback<String> {

    private Activity activity;
    private Type returnType;
    private Gson gson;
    private int netRequestCode;
    private boolean showToastMsg;

    /**
     * In this form toasts are on, and netRequestCode is handed to the login screen if the ticket
     * is rejected.
     */
    public BaseGetResponseCallback(Activity activity, Type returnType, Gson gson, int netRequestCode) {
        this.activity = activity;
        this.returnType = returnType;
        this.gson = gson;
        this.netRequestCode = netRequestCode;
        this.showToastMsg = true;
    }

    public BaseGetResponseCallback(Activity activity, Type returnType, Gson gson, int netRequestCode, boolean showToastMsg) {
        this.activity = activity;
        this.returnType = returnType;
        this.gson = gson;
        this.netRequestCode = netRequestCode;
        this.showToastMsg = showToastMsg;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {

        // An OkHttp body can be read only once, so the text is captured here and returned;
        // onResponse receives this same string.
        String responseString = response.body().string();
        String requestAndResponse = response.request().url() + "\n" + responseString;
        TrackingUtils.recordNetworkResponse(activity, requestAndResponse);
        return responseString;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Subclass cleanup runs first, before logging and the optional request_error toast.
        onRequestFailedOpt();

        String err = call.request().url().toString() + "\n" + e.getMessage();

        Logger.checkMessage(err);

        TrackingUtils.recordNetworkError(activity, err);

        if (showToastMsg) {
            ToastUtils.showResToast(activity, R.string.request_error);
        }
    }

    @Override
    public void onResponse(String response, int id) {

        String localResponse = InfiniteLocalSwitch.Infinite2Local(response);

        try {
            // returnType must describe a BaseGetResponseModel, e.g. BaseGetResponseModel<List<X>>.
            // A reply without a result field leaves it null, so the equalsIgnoreCase call throws
            // into the catch below and ends in onRequestFailedOpt.
            BaseGetResponseModel responseModel = gson.fromJson(localResponse, returnType);

            // Result codes compare ignoring case, so "SUCCESS" also counts as success.
            if (responseModel.result.equalsIgnoreCase("success")) {
                onGetDatas(responseModel.payload);
            } else {
                if (responseModel.result.equalsIgnoreCase("Invalid.LongTicket")) {
                    // The application is cast to AppAplication to reach the property DAO, and the
                    // long ticket is blanked before the login screen starts.
                    AppAplication application = ((AppAplication)activity.getApplication());
                    AppPropertyStore.setLongTicket(application.getDaoSession().getAppPropertyDao(), "");

                    // onRequestFailedOpt runs before netResultNeedLogin launches the login
                    // activity.
                    onRequestFailedOpt();
                    netResultNeedLogin(netRequestCode);

                } else {
                    onRequestFailedOpt();
                    onGetDatasFailed(responseModel.result, responseModel.message);
                }
            }
        } catch (Exception e) {
            // This also catches exceptions thrown from onGetDatas and the other handlers, so a
            // subclass error after a success still ends in onRequestFailedOpt.
            e.printStackTrace();
            onRequestFailedOpt();
        }
    }

    /**
     * Called on every failure path: transport errors, non-success results and exceptions.
     */
    public abstract void onRequestFailedOpt();
    public abstract void onGetDatas(BaseGetPayloadModel<T> payloadModel);

    /**
     * Shows the server's message unless toasts are off or the result is "Duplicate.Request.Id" in
     * any case; subclasses may override it to handle errors themselves.
     */
    public void onGetDatasFailed(String error, String message) {
        if (showToastMsg) {
            if (!error.equalsIgnoreCase("Duplicate.Request.Id")) {
                ToastUtils.showToast(activity, message);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task forward and closes the
     * activities above it. The result returns to activity under INTENT_CODE_USER_NEED_LOGIN, and
     * the "netRequestCode" extra names the request that triggered the login.
     */
    public void netResultNeedLogin(int netRequestCode) {

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("netRequestCode", netRequestCode);
        activity.startActivityForResult(intent, Utils.INTENT_CODE_USER_NEED_LOGIN);
    }
}
