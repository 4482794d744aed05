/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, not served by any registry): a
 * callback that hands on the response body as text. Written from the app's callers.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
