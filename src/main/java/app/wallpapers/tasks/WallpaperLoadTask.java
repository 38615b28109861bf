/*
 * Posts one GIF request through ApiTask and hands the parsed items and the reply's total record
 * count to the callback. The callback's onStart runs before the request and onResult on the main
 * thread afterwards.
 */
package app.wallpapers.tasks;

import com.prisanex.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpapers.interfaces.WallpaperLoadCallback;
import app.wallpapers.items.Wallpaper;
import okhttp3.RequestBody;

/**
 * Loads one page of GIFs. A failed or unreadable reply gives result "0" and an empty list.
 */
public class WallpaperLoadTask extends ApiTask {
    private final WallpaperLoadCallback callback;
    private final ArrayList<Wallpaper> items = new ArrayList<>();

    public WallpaperLoadTask(WallpaperLoadCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) {
        // accepted is ignored, so GIFs are listed even when the server refuses the user; nothing
        // is stored from here. This runs in the background, before onPostExecute reads items.
        items.addAll(readList(reply.optJSONArray("HD_WALLPAPER"), Wallpaper::fromJson));
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, userStatus, message, items, totalCount);
    }
}
