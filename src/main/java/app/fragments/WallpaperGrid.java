/*
 * Drives a paged RecyclerView grid whose items live in one list shared with WallPaperAdapter. load
 * builds a request for the current page and runs LoadWallpaperTask with this object as its
 * listener; onStart shows the spinner while the grid is empty, and onResult appends the page
 * through add, which advances page and can mark the list ended. The loading and ended flags gate
 * load, so scroll callbacks that arrive during a request or after the last page send nothing. A
 * card tap goes to api.handleItemClick, and the ItemClickCallback given to RemoteApi calls
 * openDetails, which hands the list to the details screen through AppConfig.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.R;
import com.prisanex.phone.WallPaperDetailsActivity;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.EndlessScrollListener;
import com.prisanex.utils.RemoteApi;

import app.core.asynctask.LoadWallpaperTask;
import app.core.interfaces.WallpaperListener;
import app.wallpaper.adapters.WallPaperAdapter;
import app.wallpaper.models.WallPaper;
import app.wallpapers.interfaces.FavoriteClickListener;
import app.wallpapers.interfaces.ItemClickCallback;

import java.util.ArrayList;

/**
 * The wallpaper grid of fragment_wallpaper_grid, shared by the category, favourite, recent and
 * search screens. posType 3 pages category cid, 4 pages the user's favourites, 0 loads one page of
 * AppConfig.searchQuery (or shows a stored list through show). A tap opens the details on the list.
 */
public class WallpaperGrid implements WallpaperListener {
    private final Activity activity;
    private final int posType;
    private final String cid;
    private final String wallType = AppConfig.AppPreferences.getWallType();
    /**
     * The adapter reads this same list object, so add appends to it and then calls
     * notifyDataSetChanged.
     */
    private final ArrayList<WallPaper> wallpapers = new ArrayList<>();
    private final RemoteApi api;
    private final WallPaperAdapter adapter;
    private final RecyclerView grid;
    private final View progress, emptyView;
    /**
     * Next page to request, starting at 1; it rises by one for every list added, whether a server
     * page or a stored list.
     */
    private int page = 1;
    /**
     * loading is true while a request is out; ended is set by the last page and is never cleared
     * for this grid.
     */
    private boolean loading, ended;

    public WallpaperGrid(Activity activity, View root, int posType, String cid) {
        this.activity = activity;
        this.posType = posType;
        this.cid = cid;
        api = new RemoteApi(activity, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                openDetails(position);
            }
        });
        adapter = new WallPaperAdapter(activity, wallType, wallpapers, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position) {
                api.handleItemClick(position, "");
            }
        });
        progress = root.findViewById(R.id.pb_grid);
        emptyView = root.findViewById(R.id.tv_empty_grid);
        grid = root.findViewById(R.id.rv_grid);

        // Landscape walls get 2 columns and every other type gets 3; the wall type is compared
        // with the landscape string resource.
        final GridLayoutManager manager = new GridLayoutManager(activity,
                wallType.equals(activity.getString(R.string.landscape)) ? 2 : 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpanItem(position) ? manager.getSpanCount() : 1;
            }
        });
        grid.setLayoutManager(manager);
        grid.setAdapter(adapter);
        grid.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page count is ignored; load uses this grid's page field.
                load();
            }
        });
    }

    /** Requests the next page unless one is on its way or an empty page ended the list. */
    public void load() {
        if (loading || ended) {
            return;
        }
        // Without a network nothing is marked as loading, so a later scroll calls load again and
        // retries the same page.
        if (!api.isNetworkAvailable()) {
            api.showSnackbar(grid, activity.getString(R.string.internet_not_connected));
            updateEmptyState();
            return;
        }
        loading = true;
        // posType 3 maps to get_wallpaper, 4 to get_favorite_post and any other value to
        // search_wallpaper; only a search sends the query, and only favourites send "wallpaper" as
        // the last argument.
        String method = posType == 3 ? "get_wallpaper" : posType == 4 ? "get_favorite_post" : "search_wallpaper";
        new LoadWallpaperTask(this, api.buildRequest(method, page, posType == 0 ? AppConfig.searchQuery : "",
                wallType, cid, "", "", "", "", "", "", "",
                AppConfig.AppPreferences.getDeviceIdentifier(), posType == 4 ? "wallpaper" : "")).execute();
    }

    /** Shows a stored list instead of loading one. */
    public void show(ArrayList<WallPaper> list) {
        add(list, true);
        updateEmptyState();
    }

    @Override
    public void onStart() {
        if (wallpapers.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(String result, String userStatus, String message, ArrayList<WallPaper> items, int totalCount) {
        loading = false;
        if (activity.isFinishing()) {
            return;
        }
        progress.setVisibility(View.GONE);
        // Result "1" with user status "-1" shows the unauthorized-access error and adds nothing;
        // any result other than "1" also adds nothing and leaves page unchanged, so the next load
        // asks for the same page.
        if (result.equals("1") && userStatus.equals("-1")) {
            api.showError(activity.getString(R.string.error_unauth_access), message);
        } else if (result.equals("1")) {
            // A search is a single page; other lists end at their first empty page.
            add(items, items.isEmpty() || posType == 0);
        }
        updateEmptyState();
    }

    private void add(ArrayList<WallPaper> items, boolean last) {
        wallpapers.addAll(items);
        // Example: page 1 arrives with 20 items, so page becomes 2 and the next load asks for page
        // 2.
        page++;
        if (last) {
            ended = true;
            adapter.hideLoadMore();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyState() {
        emptyView.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openDetails(int position) {
        // AppConfig.wallpapers is refilled with this grid's current items, in the same order, just
        // before the details screen starts.
        AppConfig.wallpapers.clear();
        AppConfig.wallpapers.addAll(wallpapers);
        Intent intent = new Intent(activity, WallPaperDetailsActivity.class);
        intent.putExtra("pos", position);
        // Page 0 tells the details screen that nothing more is to be loaded.
        intent.putExtra("page", ended ? 0 : page);
        intent.putExtra("pos_type", posType);
        intent.putExtra("cid", cid);
        intent.putExtra("wallType", wallType);
        intent.putExtra("color_ids", "");
        activity.startActivity(intent);
    }
}
