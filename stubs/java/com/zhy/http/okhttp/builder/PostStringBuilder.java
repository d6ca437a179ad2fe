/*
 * Working replacement for the OkHttpUtils library (com.zhy.http.okhttp) over okhttp3: builder of a
 * POST request whose body is a string.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects the URL, the body text and its media type; {@link #build()} turns them into an okhttp3
 * POST request wrapped in a {@link RequestCall}.
 */
public class PostStringBuilder {

    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private String url;
    private String content;
    private MediaType mediaType;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Builds the request. A null or malformed URL throws IllegalArgumentException here, as okhttp3
     * does for any request.
     */
    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null");
        }
        MediaType type = mediaType != null ? mediaType : DEFAULT_MEDIA_TYPE;
        RequestBody body = RequestBody.create(type, content != null ? content : "");
        Request request = new Request.Builder().url(url).post(body).build();
        return new RequestCall(request);
    }
}
