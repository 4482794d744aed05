/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, not served by any registry): a
 * callback that decodes the response body into a Bitmap. Written from the app's callers.
 */
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws IOException {
        // An undecodable body goes to onError here; okhttputils passes null to onResponse.
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("response is not an image: " + response.request().url());
        }
        return bitmap;
    }
}
