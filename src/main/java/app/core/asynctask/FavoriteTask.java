package app.core.asynctask;

import com.prisanex.utils.ApiTask;

import org.json.JSONObject;

import app.core.interfaces.ActionCallback;
import okhttp3.RequestBody;

/**
 * Sends favorite_post and hands back the reply's envelope (user status "1" = now a favourite).
 * A failed or unreadable reply gives "0", "0", "".
 */
public class FavoriteTask extends ApiTask {
    private final ActionCallback callback;

    public FavoriteTask(ActionCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) {
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, userStatus, message);
    }
}
