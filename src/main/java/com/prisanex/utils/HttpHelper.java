package com.prisanex.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts API requests. Call it off the main thread.
 */
public class HttpHelper {

    private static final OkHttpClient client = new OkHttpClient();

    /** Posts body to url and returns the reply text, or "" on any failure. */
    public static String postRequest(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            return "";
        }
    }
}
