package app.core.asynctask;

import com.prisanex.utils.ApiTask;

import org.json.JSONObject;

import app.core.interfaces.UserRatingListener;
import okhttp3.RequestBody;

/**
 * Asks get_wallpaper_rate for the user's rating of one wallpaper (0 = not rated).
 * A failed or unreadable reply gives "0", "", 0.
 */
public class GetRatingTask extends ApiTask {
    private final UserRatingListener listener;
    private float userRating = 0;

    public GetRatingTask(UserRatingListener listener, RequestBody body) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) {
        userRating = firstValue(reply, "user_rate");
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, message, userRating);
    }
}
