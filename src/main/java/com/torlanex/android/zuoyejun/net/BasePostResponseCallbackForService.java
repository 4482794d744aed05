/*
 * Turns each service response into a success or failure callback. parseNetworkResponse reads the
 * raw body and logs it with its URL. onResponse then converts it with InfiniteLocalSwitch, parses
 * it with Gson into the given envelope type and dispatches on its result field. Subclasses supply
 * onGetDatas for the payload and onRequestFailedOpt for every failure path.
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
 * 服务器请求时用的回调类
 */
public abstract class BasePostResponseCallbackForService extends Callback<String> {

    /**
     * Must describe a BasePostResponseModel type, since onResponse assigns the parse result to
     * one.
     */
    private Type returnType;
    private Gson gson;
    private Context context;

    public BasePostResponseCallbackForService(Context context, Type returnType, Gson gson) {
        this.context = context;
        this.returnType = returnType;
        this.gson = gson;
    }

    public abstract void onGetDatas(Object datas);

    public abstract void onRequestFailedOpt();

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // OkHttp lets a body be read only once, so the string returned here is the one onResponse
        // receives.
        String stringResponse = response.body().string();
        StringBuilder responseForRecord =
                new StringBuilder().append(response.request().url())
                        .append("\n").append(stringResponse);
        TrackingUtils.recordNetworkResponse(context, responseForRecord.toString());
        return stringResponse;
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        onRequestFailedOpt();
        TrackingUtils.recordNetworkError(context, new StringBuilder()
                .append(call.request().url().toString()).append("\n").append(e.getMessage()).toString());
    }

    @Override
    public void onResponse(String s, int i) {
        String stringResponse = InfiniteLocalSwitch.Infinite2Local(s);
        // Exceptions thrown inside onGetDatas are caught here too, so a failing success handler is
        // followed by onRequestFailedOpt.
        try {
            BasePostResponseModel result = gson.fromJson(stringResponse, returnType);
            // Compared ignoring case, so "SUCCESS" also counts; a null result throws and lands in
            // the catch.
            if (result.result.equalsIgnoreCase("success")) {
                onGetDatas(result.payload);
            } else {
                onRequestFailedOpt();
                TrackingUtils.recordNetworkError(context, new StringBuilder()
                        .append(result.result).append("\n").append(result.message).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailedOpt();
        }
    }
}
