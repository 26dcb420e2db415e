/*
 * Sends form fields and files as one multipart POST with okhttp and reports whether the server
 * answered 200. The url and maps are set in the constructor, and connPost() blocks for the answer.
 */
package com.ixtavex.ycxf.audio2.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart POST of form fields and files, for the player's data uploads.
 */
public class HttpPostUtils {

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> filePaths;

    public HttpPostUtils(String url, Map<String, String> params, Map<String, String> filePaths) {
        this.url = url;
        this.params = params;
        this.filePaths = filePaths;
    }

    /**
     * Blocks until the answer: true on HTTP 200.
     */
    public boolean connPost() {
        // Uses multipart/form-data.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // A null map adds no parts.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        if (filePaths != null) {
            for (Map.Entry<String, String> path : filePaths.entrySet()) {
                File file = new File(path.getValue());
                // Each file part is named by its map key and carries the file's own name as its
                // filename.
                body.addFormDataPart(path.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // A new OkHttpClient is made for every call. execute() blocks the calling thread, and
        // try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only 200 counts; for example, 201 or 204 give false.
            return response.code() == 200;
        } catch (IOException e) {
            e.printStackTrace();
            // A network or I/O failure gives false, the same as a non-200 answer.
            return false;
        }
    }
}
