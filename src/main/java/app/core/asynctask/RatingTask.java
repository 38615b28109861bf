package app.core.asynctask;

import com.prisanex.utils.ApiTask;

import org.json.JSONObject;

import app.core.interfaces.RatingListener;
import okhttp3.RequestBody;

/**
 * Sends wallpaper_rate and hands back status ("true" on success), message and the new average
 * (0 when the reply has none). A failed or unreadable reply gives "0", "", 0.
 */
public class RatingTask extends ApiTask {
    private final RatingListener listener;
    private float avgRating = 0;

    public RatingTask(RatingListener listener, RequestBody body) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) {
        avgRating = firstValue(reply, "rate_avg");
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, message, avgRating);
    }
}
