package app.core.asynctask;

import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.interfaces.UserRatingListener;
import okhttp3.RequestBody;

/**
 * Asks get_wallpaper_rate for the user's rating of one wallpaper (0 = not rated).
 * A failed or unreadable reply gives "0", "", 0.
 */
public class GetRatingTask extends AsyncTask<Void, Void, String> {
    private final UserRatingListener listener;
    private final RequestBody body;
    private String message = "";
    private float userRating = 0;

    public GetRatingTask(UserRatingListener listener, RequestBody body) {
        this.listener = listener;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject reply = new JSONObject(HttpHelper.postRequest(AppConfig.apiUrl, body));
            JSONArray array = reply.optJSONArray("HD_WALLPAPER");
            if (array != null && array.length() > 0) {
                userRating = (float) array.getJSONObject(0).optDouble("user_rate", 0);
            }
            message = reply.optString("message");
            return reply.optString("status", "0");
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, message, userRating);
    }
}
