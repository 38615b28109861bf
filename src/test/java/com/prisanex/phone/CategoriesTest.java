/*
 * Tests the categories tab against the local API server. It covers search filtering, opening a
 * category, refusal of a blocked user, offline display backed by the local database, and the
 * category wallpapers screen with its paging and the details it opens.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.utils.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.fragments.CategoriesFragment;
import app.fragments.CategoryWallpapersFragment;

public class CategoriesTest extends BrowseTestBase {
    private CategoriesFragment cats;
    private RecyclerView grid;

    private void show(MainActivity main) {
        cats = (CategoriesFragment) tab(main, 2);
        grid = cats.getView().findViewById(R.id.rv_cat);
    }

    // Search submit filters the grid; a tap opens the tapped category.
    @Test
    public void searchFiltersTheGridAndATapOpensThatCategory() {
        MainActivity main = startMain();
        show(main);
        // The server's category list gives five cells.
        settle(() -> count(grid) == 5);
        // searchView is set some time after the fragment view exists, so the test waits for the
        // field.
        settle(() -> ReflectionHelpers.getField(cats, "searchView") != null);
        SearchView search = ReflectionHelpers.getField(cats, "searchView");
        search.setIconified(false);
        // Submitting "a" leaves four of the five categories in the grid.
        search.setQuery("a", true);
        settle(() -> count(grid) == 4);
        touch(grid, 1);
        // The category screen is added under the category's name as its tag, and the cell at
        // position 1 is "Space", with cid "3".
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("Space") != null);
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("Space");
        assertEquals(CategoryWallpapersFragment.class, shown.getClass());
        assertEquals("3", shown.getArguments().getString("cid"));
        assertEquals("Space", main.getSupportActionBar().getTitle().toString());
    }

    // User status -1 shows the unauthorised-access dialog and no categories.
    @Test
    public void refusedUserGetsTheUnauthorisedDialog() {
        MainActivity main = startMain();
        // The status is changed only after the main screen is up, so it applies to the category
        // request.
        server.setUserStatus("-1");
        show(main);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unauthorised access", shadowOf(dialog).getTitle().toString());
        assertEquals("This user may not use the app", shadowOf(dialog).getMessage().toString());
        // After the refusal the grid has no adapter or no items.
        assertEquals(0, count(grid));
    }

    // Offline: the empty text with nothing stored, a refresh back online loads, else the stored categories.
    @Test
    public void offlineShowsTheEmptyTextOrTheStoredCategories() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Keeps the live network info so it can be restored after going offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        MainActivity main = startMain();
        show(main);
        View empty = cats.getView().findViewById(R.id.tv_empty_cat);
        settle(() -> empty.getVisibility() == View.VISIBLE && grid.getVisibility() == View.GONE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // The wall-type button on tab 0 is the refresh that reloads once online again.
        tab(main, 0).getView().findViewById(R.id.fab_wallType).performClick();
        show(main);
        settle(() -> count(grid) == 5);
        // A new main screen started while offline must show the five categories saved by the
        // online load, and hide the empty text.
        main = startMain();
        offline();
        show(main);
        settle(() -> count(grid) == 5);
        assertEquals(View.GONE, cats.getView().findViewById(R.id.tv_empty_cat).getVisibility());
    }

    // The category screen pages that category's wallpapers; a tap opens details paging it (pos_type 3, cid).
    @Test
    public void categoryScreenPagesItsWallpapersAndATapOpensDetails() {
        MainActivity main = startMain();
        // The fragment is added directly with cid "2", without going through the categories grid.
        CategoryWallpapersFragment screen = new CategoryWallpapersFragment();
        Bundle args = new Bundle();
        args.putString("cid", "2");
        screen.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, screen).commit();
        settle(() -> screen.getView() != null);
        grid = screen.getView().findViewById(R.id.rv_grid);
        settle(() -> count(grid) == 4);
        assertEquals("get_wallpaper", server.lastRequest("method_name"));
        assertEquals("2", server.lastRequest("s3"));
        // The last request asked for page 2, so more than one page was fetched before the grid
        // held four items.
        assertEquals("2", server.lastRequest("page"));
        row(grid, 1).performClick();
        Intent i = details();
        assertEquals(1, i.getIntExtra("pos", -1));
        // pos_type 3 with cid tells the details screen to page through this category.
        assertEquals(3, i.getIntExtra("pos_type", -1));
        assertEquals("2", i.getStringExtra("cid"));
        // AppConfig.wallpapers holds the grid's list in grid order, and the details screen pages
        // through that list.
        assertEquals("7,17,2,12", ids(AppConfig.wallpapers));
    }
}
