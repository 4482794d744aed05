/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, not served by any registry): the
 * callback of a request, written from the app's callers. parseNetworkResponse runs on the
 * request's worker thread; onError and onResponse run on the main thread. id is the request id
 * (0: the app never sets one).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Has no onBefore, onAfter or inProgress hooks, which okhttputils' Callback calls around each
 * request.
 */
public abstract class Callback<T> {

    /** Turns the successful response into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** The request failed: no connection, an HTTP error status, or parseNetworkResponse threw. */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
