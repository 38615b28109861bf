package app.wallpaper.tasks;

import android.content.Context;

import com.prisanex.utils.ApiTask;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;

import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpaper.callbacks.LoadCallback;
import app.wallpaper.models.Tag;
import app.wallpaper.models.WallColor;
import app.wallpaper.models.WallPaper;
import app.wallpapers.items.Category;
import okhttp3.RequestBody;

/**
 * Loads the Home lists (get_home). On success it stores featured, latest together with popular
 * (offline Home sorts "latest" by views for its popular row) and the categories, and replaces
 * AppConfig.colorList. A failed or unreadable reply gives result "0" and empty lists.
 */
public class HomeLoadTask extends ApiTask {
    private final Context context;
    private final LoadCallback callback;
    private ArrayList<WallPaper> featured = new ArrayList<>();
    private ArrayList<WallPaper> latest = new ArrayList<>();
    private ArrayList<WallPaper> popular = new ArrayList<>();
    private ArrayList<WallPaper> recent = new ArrayList<>();
    private ArrayList<Category> cats = new ArrayList<>();
    private ArrayList<Tag> tags = new ArrayList<>();
    /** Stays null unless the reply was accepted; then it replaces AppConfig.colorList. */
    private ArrayList<WallColor> colors;

    public HomeLoadTask(Context context, LoadCallback callback, RequestBody body) {
        super(body);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) throws Exception {
        JSONObject data = reply.getJSONObject("HD_WALLPAPER");
        ArrayList<WallPaper> featuredItems = readList(data.optJSONArray("featured"), WallPaper::fromJson);
        ArrayList<WallPaper> latestItems = readList(data.optJSONArray("latest"), WallPaper::fromJson);
        ArrayList<WallPaper> popularItems = readList(data.optJSONArray("popular"), WallPaper::fromJson);
        ArrayList<Category> catItems = readList(data.optJSONArray("categories"), Category::fromJson);
        if (accepted) {
            DataRepository repo = new DataRepository(context);
            repo.clearWallpapers("featured");
            for (WallPaper w : featuredItems) {
                repo.addWallpaper(w, "featured");
            }
            repo.clearWallpapers("latest");
            for (WallPaper w : latestItems) {
                repo.addWallpaper(w, "latest");
            }
            for (WallPaper w : popularItems) {
                repo.addWallpaper(w, "latest");
            }
            repo.saveCategories(catItems);
            colors = readList(data.optJSONArray("colors"),
                    o -> new WallColor(o.optString("color_id"), o.optString("color_code")));
        }
        featured = featuredItems;
        latest = latestItems;
        popular = popularItems;
        recent = readList(data.optJSONArray("recent"), WallPaper::fromJson);
        cats = catItems;
        tags = readList(data.optJSONArray("tags"), o -> new Tag(o.optString("tid"), o.optString("tag_name")));
    }

    @Override
    protected void onPostExecute(String result) {
        // The shared colour list is replaced here, on the main thread that reads it.
        if (colors != null) {
            AppConfig.colorList.clear();
            AppConfig.colorList.addAll(colors);
        }
        callback.onLoaded(result, featured, latest, popular, recent, cats, tags);
    }
}
