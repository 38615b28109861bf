package app.wallpapers.tasks;

import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpapers.interfaces.WallpaperLoadCallback;
import app.wallpapers.items.Wallpaper;
import okhttp3.RequestBody;

/**
 * Loads one page of GIFs. A failed or unreadable reply gives result "0" and an empty list.
 */
public class WallpaperLoadTask extends AsyncTask<Void, Void, String> {
    private final WallpaperLoadCallback callback;
    private final RequestBody body;
    private final ArrayList<Wallpaper> items = new ArrayList<>();
    private String userStatus = "0";
    private String message = "";
    private int totalCount = 0;

    public WallpaperLoadTask(WallpaperLoadCallback callback, RequestBody body) {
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
            JSONArray array = reply.optJSONArray("HD_WALLPAPER");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(Wallpaper.fromJson(array.getJSONObject(i)));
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
        callback.onResult(result, userStatus, message, items, totalCount);
    }
}
