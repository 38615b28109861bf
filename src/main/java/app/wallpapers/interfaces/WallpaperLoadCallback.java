package app.wallpapers.interfaces;

import java.util.ArrayList;

import app.wallpapers.items.Wallpaper;

/**
 * Start and result of a GIF page load.
 */
public interface WallpaperLoadCallback {
    void onStart();

    void onResult(String result, String userStatus, String message, ArrayList<Wallpaper> items, int totalCount);
}
