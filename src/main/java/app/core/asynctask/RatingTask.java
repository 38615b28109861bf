package app.core.asynctask;

import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.interfaces.RatingListener;
import okhttp3.RequestBody;

/**
 * Sends wallpaper_rate and hands back status ("true" on success), message and the new average
 * (0 when the reply has none). A failed or unreadable reply gives "0", "", 0.
 */
public class RatingTask extends AsyncTask<Void, Void, String> {
    private final RatingListener listener;
    private final RequestBody body;
    private String message = "";
    private float avgRating = 0;

    public RatingTask(RatingListener listener, RequestBody body) {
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
                avgRating = (float) array.getJSONObject(0).optDouble("rate_avg", 0);
            }
            message = reply.optString("message");
            return reply.optString("status", "0");
        } catch (Exception e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, message, avgRating);
    }
}
