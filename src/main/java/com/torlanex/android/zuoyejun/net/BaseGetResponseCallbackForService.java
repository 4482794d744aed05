/*
 * Handles GET replies for code that has only a Context. parseNetworkResponse records the URL and
 * body, and onResponse converts the text and parses it into returnType; "success" passes the
 * payload to onGetDatas. Every other outcome (transport error, non-success result or exception)
 * calls onRequestFailedOpt, and the first two are also recorded through TrackingUtils.
 * "Invalid.LongTicket" is treated like any other failed result.
 */
package com.torlanex.android.zuoyejun.net;

import android.content.Context;

import com.google.gson.Gson;
import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Service里面的网络请求不弹Toast，也不需要重新登录
 */
public abstract class BaseGetResponseCallbackForService extends Callback<String> {

    /**
     * Any Context works here; it is only passed to TrackingUtils.
     */
    private Context activity;
    private Type returnType;
    private Gson gson;

    public BaseGetResponseCallbackForService(Context activity, Type returnType, Gson gson) {
        this.activity = activity;
        this.returnType = returnType;
        this.gson = gson;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {

        String responseString = response.body().string();
        String requestAndResponse = response.request().url() + "\n" + responseString;
        TrackingUtils.recordNetworkResponse(activity, requestAndResponse);
        return responseString;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Cleanup runs before the URL and error message are recorded.
        onRequestFailedOpt();

        String err = call.request().url().toString() + "\n" + e.getMessage();
        TrackingUtils.recordNetworkError(activity, err);
    }

    @Override
    public void onResponse(String response, int id) {

        String localResponse = InfiniteLocalSwitch.Infinite2Local(response);

        try {
            BaseGetResponseModel responseModel = gson.fromJson(localResponse, returnType);

            // The comparison ignores case; a missing result throws into the catch, which calls
            // onRequestFailedOpt.
            if (responseModel.result.equalsIgnoreCase("success")) {
                onGetDatas(responseModel.payload);
            } else {
                onRequestFailedOpt();
                // The result code and the server message are recorded rather than shown.
                TrackingUtils.recordNetworkError(activity, responseModel.result + "\n" + responseModel.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailedOpt();
        }
    }

    public abstract void onRequestFailedOpt();
    public abstract void onGetDatas(BaseGetPayloadModel payloadModel);
}
