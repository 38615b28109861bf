package app.core.asynctask;

import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.interfaces.WallpaperListener;
import app.wallpaper.models.WallPaper;
import okhttp3.RequestBody;

/**
 * Loads one page of wallpapers. A failed or unreadable reply gives result "0" and an empty list.
 */
public class LoadWallpaperTask extends AsyncTask<Void, Void, String> {
    private final WallpaperListener listener;
    private final RequestBody body;
    private final ArrayList<WallPaper> items = new ArrayList<>();
    private String userStatus = "0";
    private String message = "";
    private int totalCount = 0;

    public LoadWallpaperTask(WallpaperListener listener, RequestBody body) {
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
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(WallPaper.fromJson(array.getJSONObject(i)));
            }
            userStatus = reply.optString("user_status", "0");
            message = reply.optString("message");
            totalCount = reply.optInt("total_records");
            return reply.optString("status", "0");
        } catch (Exception e) {
            items.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, userStatus, message, items, totalCount);
    }
}
