/*
 * Searches GIFs for AppConfig.searchQuery with a single request and shows them in a three-column
 * grid. The gifs list is shared by the adapter, the load callback and the click handler. A tap
 * goes from the adapter through RemoteApi.handleItemClick to onItemClick, which copies the results
 * into AppConfig.selectedWallpapers and opens GIFsDetailsActivity at that position.
 */
package com.prisanex.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.RemoteApi;

import app.wallpapers.adapters.GifGridAdapter;
import app.wallpapers.interfaces.FavoriteClickListener;
import app.wallpapers.interfaces.ItemClickCallback;
import app.wallpapers.interfaces.WallpaperLoadCallback;
import app.wallpapers.items.Wallpaper;
import app.wallpapers.tasks.WallpaperLoadTask;

import java.util.ArrayList;

/**
 * GIFs matching AppConfig.searchQuery (one page); a tap opens GIFsDetailsActivity on them.
 */
public class SearchGIFActivity extends AppCompatActivity {
    /**
     * This same list is filled by the load and read by the adapter, so adding to it and notifying
     * is enough to show results.
     */
    private final ArrayList<Wallpaper> gifs = new ArrayList<>();
    private RemoteApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View progress = findViewById(R.id.pb_grid);
        final View emptyView = findViewById(R.id.tv_empty_grid);
        api = new RemoteApi(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The details screen reads the shared list, so it is replaced with exactly these
                // results before opening. Grid positions match list indices because the loaded
                // items contain no ad slots.
                AppConfig.selectedWallpapers.clear();
                AppConfig.selectedWallpapers.addAll(gifs);
                startActivity(new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class).putExtra("pos", position));
            }
        });
        final GifGridAdapter adapter = new GifGridAdapter(this, gifs, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position) {
                // The tap is passed to RemoteApi, which calls the onItemClick given above once the
                // click goes through.
                api.handleItemClick(position, "");
            }
        });
        RecyclerView grid = findViewById(R.id.rv_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);

        // Offline, no request is made; the grid stays empty, and as it has no items it shows no
        // loading row.
        if (!api.isNetworkAvailable()) {
            api.showSnackbar(grid, getString(R.string.internet_not_connected));
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        new WallpaperLoadTask(new WallpaperLoadCallback() {
            @Override
            public void onStart() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result, String userStatus, String message, ArrayList<Wallpaper> items, int totalCount) {
                progress.setVisibility(View.GONE);
                gifs.addAll(items);
                // Only one page is loaded, so the loading row goes right away. The extra notify
                // covers the case where the row was already hidden and removeLoadingItem did not
                // refresh.
                adapter.removeLoadingItem();
                adapter.notifyDataSetChanged();
                // A failed reply gives an empty list, so failure and no matches both show the
                // empty view.
                emptyView.setVisibility(gifs.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, api.buildRequest("search_gif", 1, AppConfig.searchQuery, "", "", "", "", "", "", "", "", "",
                AppConfig.AppPreferences.getDeviceIdentifier(), "")).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
