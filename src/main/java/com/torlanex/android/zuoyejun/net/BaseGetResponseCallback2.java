/*
 * Follows the same flow as BaseGetResponseCallback, for GET replies whose payload holds a list,
 * and adds one step. On "success" each raw element of payload.values is passed through the
 * subclass's convertModel. A new BaseGetPayloadModel2 with the same paging fields and the
 * converted list is then handed to onGetDatas. Parsing, the "Invalid.LongTicket" re-login, error
 * toasts and the call to onRequestFailedOpt on every failure path keep the same order as there.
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseGetResponseCallback2 <T> extends Callback<String> {

    private Activity activity;
    private Type responseType;
    private Gson gson;
    private int netRequestCode;
    private boolean showToastMsg;

    /**
     * In this form toasts are on, and netRequestCode is handed to the login screen if the ticket
     * is rejected.
     */
    public BaseGetResponseCallback2(Activity activity, Type responseType, Gson gson, int netRequestCode) {
        this.activity = activity;
        this.responseType = responseType;
        this.gson = gson;
        this.netRequestCode = netRequestCode;
        this.showToastMsg = true;
    }

    public BaseGetResponseCallback2(Activity activity, Type responseType, Gson gson, int netRequestCode, boolean showToastMsg) {
        this.activity = activity;
        this.responseType = responseType;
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
            // responseType must describe a BaseGetResponseModel2; its element type decides what
            // convertModel receives.
            BaseGetResponseModel2 responseModel = gson.fromJson(localResponse, responseType);

            if (responseModel.result.equalsIgnoreCase("success")) {

                // A missing payload or values list throws here and ends in onRequestFailedOpt
                // through the catch. An empty list still reaches onGetDatas, as an empty converted
                // list.
                List<T> list = convertDataToAppModel(responseModel.payload.values);

                // A new payload is built so that onGetDatas sees values of type T, while the
                // paging numbers are copied unchanged; e.g. pageNumber 2 and totalCount 45 arrive
                // as 2 and 45.
                BaseGetPayloadModel2 payloadModel = new BaseGetPayloadModel2();
                payloadModel.endCount = responseModel.payload.endCount;
                payloadModel.pageNumber = responseModel.payload.pageNumber;
                payloadModel.pageSize = responseModel.payload.pageSize;
                payloadModel.pageTotal = responseModel.payload.pageTotal;
                payloadModel.startCount = responseModel.payload.startCount;
                payloadModel.totalCount = responseModel.payload.totalCount;
                payloadModel.values = list;

                onGetDatas(payloadModel);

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
            // This also catches exceptions from convertModel and onGetDatas, so one element that
            // fails to convert fails the whole reply through onRequestFailedOpt.
            e.printStackTrace();
            onRequestFailedOpt();
        }
    }

    /**
     * Converts one element at a time in list order; e.g. three raw elements give a three-element
     * list of T in the same order. No element is skipped, so a null returned by convertModel is
     * stored as null.
     */
    private List<T> convertDataToAppModel(List list) {

        List<T> listT = new ArrayList<>();
        for (Object obj: list) {
            listT.add(convertModel(obj));
        }
        return listT;
    }

    /**
     * Receives one element as Gson built it; when responseType names a concrete element type, the
     * element is an instance of that type.
     */
    public abstract T convertModel(Object obj);
    public abstract void onRequestFailedOpt();
    public abstract void onGetDatas(BaseGetPayloadModel2 payloadModel);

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
     * Opens the login screen for result under INTENT_CODE_USER_NEED_LOGIN, carrying the triggering
     * request code as the "netRequestCode" extra.
     */
    public void netResultNeedLogin(int netRequestCode) {

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("netRequestCode", netRequestCode);
        activity.startActivityForResult(intent, Utils.INTENT_CODE_USER_NEED_LOGIN);
    }
}
