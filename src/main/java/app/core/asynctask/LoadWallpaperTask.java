/*
 * Runs one paged wallpaper request through ApiTask, collects the reply's HD_WALLPAPER items in
 * readPayload, and passes them to the listener with the inherited status, message and total count
 * once the task finishes.
 */
package app.core.asynctask;

import com.prisanex.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import app.core.interfaces.WallpaperListener;
import app.wallpaper.models.WallPaper;
import okhttp3.RequestBody;

/**
 * Loads one page of wallpapers. A failed or unreadable reply gives result "0" and an empty list.
 */
public class LoadWallpaperTask extends ApiTask {
    private final WallpaperListener listener;
    private final ArrayList<WallPaper> items = new ArrayList<>();

    public LoadWallpaperTask(WallpaperListener listener, RequestBody body) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) {
        // optJSONArray gives null when the key is missing or is not an array; each item becomes a
        // WallPaper through WallPaper.fromJson.
        items.addAll(readList(reply.optJSONArray("HD_WALLPAPER"), WallPaper::fromJson));
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, userStatus, message, items, totalCount);
    }
}
