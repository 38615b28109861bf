package app.wallpapers.interfaces;

import java.util.ArrayList;

import app.wallpapers.items.Category;

/**
 * Start and result of a category load.
 */
public interface CategoriesCallback {
    void onStart();

    void onResult(String result, String userStatus, String message, ArrayList<Category> items);
}
