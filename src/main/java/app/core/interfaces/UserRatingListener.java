package app.core.interfaces;

/**
 * Start and result of asking for the user's rating; 0 means not rated.
 */
public interface UserRatingListener {
    void onStart();

    void onResult(String result, String message, float userRating);
}
