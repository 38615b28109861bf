package app.core.asynctask;

import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.HttpHelper;

import org.json.JSONObject;

import app.core.interfaces.ActionCallback;
import okhttp3.RequestBody;

/**
 * Sends favorite_post and hands back the reply's envelope (user status "1" = now a favourite).
 * A failed or unreadable reply gives "0", "0", "".
 */
public class FavoriteTask extends AsyncTask<Void, Void, String> {
    private final ActionCallback callback;
    private final RequestBody body;
    private String userStatus = "0";
    private String message = "";

    public FavoriteTask(ActionCallback callback, RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject reply = new JSONObject(HttpHelper.postRequest(AppConfig.apiUrl, body));
            userStatus = reply.optString("user_status", "0");
            message = reply.optString("message");
            return reply.optString("status", "0");
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, userStatus, message);
    }
}
