package com.prisanex.utils;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;

import okhttp3.RequestBody;

/**
 * Posts one API request in the background and reads the reply's envelope. Subclasses read the
 * payload under "HD_WALLPAPER" and hand the result on in onPostExecute, on the main thread. A
 * failed or unreadable reply gives status "0", user status "0", an empty message and no payload.
 */
public abstract class ApiTask extends AsyncTask<Void, Void, String> {
    private final RequestBody body;
    protected String userStatus = "0";
    protected String message = "";
    protected int totalCount = 0;

    protected ApiTask(RequestBody body) {
        this.body = body;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject reply = new JSONObject(HttpHelper.postRequest(AppConfig.apiUrl, body));
            String status = reply.optString("status", "0");
            readPayload(reply, status.equals("1") && !reply.optString("user_status").equals("-1"));
            userStatus = reply.optString("user_status", "0");
            message = reply.optString("message");
            totalCount = reply.optInt("total_records");
            return status;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Reads the reply's payload; accepted is true for a success the server did not refuse. A
     * throw here makes the whole reply count as failed.
     */
    protected abstract void readPayload(JSONObject reply, boolean accepted) throws Exception;

    /** The items of array (none when it is missing), each made by read. */
    public static <T> ArrayList<T> readList(JSONArray array, Function<JSONObject, T> read) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(read.apply(array.optJSONObject(i)));
        }
        return list;
    }

    /** A float field of the first payload item, 0 when there is none. */
    protected static float firstValue(JSONObject reply, String field) {
        JSONArray array = reply.optJSONArray("HD_WALLPAPER");
        JSONObject first = array == null ? null : array.optJSONObject(0);
        return first == null ? 0 : (float) first.optDouble(field, 0);
    }
}
