package app.wallpapers.interfaces;

/**
 * A tap on a list item at an adapter position.
 */
public interface FavoriteClickListener {
    void onFavoriteClick(int position);
}
