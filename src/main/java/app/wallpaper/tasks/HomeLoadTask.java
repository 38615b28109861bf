package app.wallpaper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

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
public class HomeLoadTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final LoadCallback callback;
    private final RequestBody body;
    private final ArrayList<WallPaper> featured = new ArrayList<>();
    private final ArrayList<WallPaper> latest = new ArrayList<>();
    private final ArrayList<WallPaper> popular = new ArrayList<>();
    private final ArrayList<WallPaper> recent = new ArrayList<>();
    private final ArrayList<Category> cats = new ArrayList<>();
    private final ArrayList<Tag> tags = new ArrayList<>();
    /** Stays null unless the reply was a success; then it replaces AppConfig.colorList. */
    private ArrayList<WallColor> colors;

    public HomeLoadTask(Context context, LoadCallback callback, RequestBody body) {
        this.context = context;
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
            JSONObject data = reply.getJSONObject("HD_WALLPAPER");
            readWallpapers(data, "featured", featured);
            readWallpapers(data, "latest", latest);
            readWallpapers(data, "popular", popular);
            readWallpapers(data, "recent", recent);
            JSONArray array = data.optJSONArray("categories");
            for (int i = 0; array != null && i < array.length(); i++) {
                cats.add(Category.fromJson(array.getJSONObject(i)));
            }
            array = data.optJSONArray("tags");
            for (int i = 0; array != null && i < array.length(); i++) {
                tags.add(new Tag(array.getJSONObject(i).optString("tid"), array.getJSONObject(i).optString("tag_name")));
            }
            ArrayList<WallColor> wallColors = new ArrayList<>();
            array = data.optJSONArray("colors");
            for (int i = 0; array != null && i < array.length(); i++) {
                wallColors.add(new WallColor(array.getJSONObject(i).optString("color_id"),
                        array.getJSONObject(i).optString("color_code")));
            }
            String status = reply.optString("status", "0");
            if (status.equals("1") && !reply.optString("user_status").equals("-1")) {
                DataRepository repo = new DataRepository(context);
                repo.clearWallpapers("featured");
                for (WallPaper w : featured) {
                    repo.addWallpaper(w, "featured");
                }
                repo.clearWallpapers("latest");
                for (WallPaper w : latest) {
                    repo.addWallpaper(w, "latest");
                }
                for (WallPaper w : popular) {
                    repo.addWallpaper(w, "latest");
                }
                repo.saveCategories(cats);
                colors = wallColors;
            }
            return status;
        } catch (Exception e) {
            for (ArrayList<?> list : Arrays.<ArrayList<?>>asList(featured, latest, popular, recent, cats, tags)) {
                list.clear();
            }
            return "0";
        }
    }

    /** Adds the wallpapers of data[key], if there are any, to list. */
    private static void readWallpapers(JSONObject data, String key, ArrayList<WallPaper> list) throws JSONException {
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(WallPaper.fromJson(array.getJSONObject(i)));
        }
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
