/*
 * Callback pair for the Home load: onStart comes before the request, then onLoaded delivers the
 * result and six lists read from one reply.
 */
package app.wallpaper.callbacks;

import java.util.ArrayList;

import app.wallpaper.models.Tag;
import app.wallpaper.models.WallPaper;
import app.wallpapers.items.Category;

/**
 * Start and result of the Home load.
 */
public interface LoadCallback {
    void onStart();

    void onLoaded(String result, ArrayList<WallPaper> featured, ArrayList<WallPaper> latest,
                  ArrayList<WallPaper> popular, ArrayList<WallPaper> recent, ArrayList<Category> cats,
                  ArrayList<Tag> tags);
}
