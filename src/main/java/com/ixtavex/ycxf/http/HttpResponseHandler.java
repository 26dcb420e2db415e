package com.ixtavex.ycxf.http;

import com.ixtavex.ycxf.utils.L;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Answer of an HttpClient request, called on the main thread.
 */
public class HttpResponseHandler {

    /**
     * The defaults only log, and the body is dropped here.
     */
    public void onSuccess(int statusCode, Headers headers, String responseString) {
        L.d("http", "status " + statusCode);
    }

    public void onFailure(Request request, IOException e) {
        L.e("http", request.url() + " failed: " + e.getMessage());
    }
}
