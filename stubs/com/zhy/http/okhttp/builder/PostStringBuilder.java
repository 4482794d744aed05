/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, not served by any registry): a POST
 * whose body is the given text in the given media type (plain UTF-8 text if none is set). Written
 * from the app's callers.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // A null content is sent as an empty body here; okhttputils rejects a null content with an
        // exception.
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : TEXT_PLAIN,
                content != null ? content : "");
        Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        return new RequestCall(request);
    }
}
