/*
 * Sends GET and JSON POST requests through one shared OkHttpClient and posts each answer or
 * failure to a main-thread Handler, so HttpResponseHandler callbacks can touch views.
 * getResposeString is a blocking GET for worker threads.
 */
package com.ixtavex.ycxf.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp requests whose answers reach the handler on the main thread.
 */
public class HttpClient {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request, so all calls use one client.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * GET with the params as the query.
     */
    public static void getJson(String url, Map<String, String> params, Map<String, String> headers,
                               HttpResponseHandler handler) {
        // HttpUrl.parse gives null for a url it cannot parse, and newBuilder() then throws
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // params and headers are iterated directly, so both must be non-null; pass empty maps for
        // none.
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        enqueue(request(urlBuilder.build().toString(), headers).get().build(), handler);
    }

    /**
     * POST of the params as one JSON object.
     */
    public static void postJson(String url, Map<String, String> params, Map<String, String> headers,
                                HttpResponseHandler handler) {
        // fastjson writes the map as one flat JSON object, for example {"a":"1"}.
        RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(params));
        enqueue(request(url, headers).post(body).build(), handler);
    }

    /**
     * Synchronous GET for worker threads: the body of the answer.
     */
    public static String getResposeString(String url) throws IOException {
        // Blocks until the body is read; try-with-resources closes the response.
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any earlier value of the same name, so each name is sent once.
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    private static void enqueue(final Request request, final HttpResponseHandler handler) {
        // Callbacks run on okhttp's threads, so results are handed to this main-looper handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on okhttp's thread before posting, since it can be read only
                // once and blocks.
                final String body = response.body().string();
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The code and headers stay readable after close(); only the body was
                        // consumed.
                        handler.onSuccess(response.code(), response.headers(), body);
                    }
                });
            }
        });
    }
}
