package app.core.interfaces;

import java.util.ArrayList;

import app.wallpaper.models.WallPaper;

/**
 * Start and result of a wallpaper page load.
 */
public interface WallpaperListener {
    void onStart();

    void onResult(String result, String userStatus, String message, ArrayList<WallPaper> items, int totalCount);
}
