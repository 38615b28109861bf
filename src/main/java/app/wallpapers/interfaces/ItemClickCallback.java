package app.wallpapers.interfaces;

/**
 * Called once a click has gone through (after the ad stand-in); type names what was clicked.
 */
public interface ItemClickCallback {
    void onItemClick(int position, String type);
}
