package app.wallpapers.tasks;

import android.content.Context;

import com.prisanex.utils.ApiTask;
import com.prisanex.utils.DataRepository;

import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpapers.interfaces.CategoriesCallback;
import app.wallpapers.items.Category;
import okhttp3.RequestBody;

/**
 * Loads the categories and, when the server accepts the user, stores them for offline use.
 * A failed or unreadable reply gives result "0" and an empty list.
 */
public class CategoriesTask extends ApiTask {
    private final Context context;
    private final CategoriesCallback callback;
    private final ArrayList<Category> items = new ArrayList<>();

    public CategoriesTask(Context context, CategoriesCallback callback, RequestBody body) {
        super(body);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void readPayload(JSONObject reply, boolean accepted) {
        ArrayList<Category> list = readList(reply.optJSONArray("HD_WALLPAPER"), Category::fromJson);
        if (accepted) {
            new DataRepository(context).saveCategories(list);
        }
        items.addAll(list);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, userStatus, message, items);
    }
}
