package app.wallpapers.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpapers.interfaces.CategoriesCallback;
import app.wallpapers.items.Category;
import okhttp3.RequestBody;

/**
 * Loads the categories and, when the server accepts the user, stores them for offline use.
 * A failed or unreadable reply gives result "0" and an empty list.
 */
public class CategoriesTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final CategoriesCallback callback;
    private final RequestBody body;
    private final ArrayList<Category> items = new ArrayList<>();
    private String userStatus = "0";
    private String message = "";

    public CategoriesTask(Context context, CategoriesCallback callback, RequestBody body) {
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
            JSONArray array = reply.optJSONArray("HD_WALLPAPER");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(Category.fromJson(array.getJSONObject(i)));
            }
            String status = reply.optString("status", "0");
            if (status.equals("1") && !reply.optString("user_status").equals("-1")) {
                new DataRepository(context).saveCategories(items);
            }
            userStatus = reply.optString("user_status", "0");
            message = reply.optString("message");
            return status;
        } catch (Exception e) {
            items.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, userStatus, message, items);
    }
}
