package app.core.interfaces;

/**
 * Start and result of sending a rating; avgRating is the wallpaper's new average.
 */
public interface RatingListener {
    void onStart();

    void onResult(String result, String message, float avgRating);
}
