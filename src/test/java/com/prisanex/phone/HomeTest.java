/*
 * Exercises the Home tab of the dashboard: its featured, recent, latest and popular rows and its
 * categories, the floating button that cycles the wall type, the see-all buttons, row taps that
 * open details, and the like button on featured pages. Tests seed the app's local cache through
 * viewed() to build the recent row. They read the row lists out of the Home tab fragment by
 * reflection and compare them with the last request the fake server received. The helpers go
 * through the main field, so each test sets it with startMain first.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.Preferences;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.fragments.CategoryWallpapersFragment;
import app.fragments.DashboardFragment;
import app.fragments.RecentWallpapersFragment;
import app.wallpaper.models.WallPaper;

public class HomeTest extends AppTestBase {
    /**
     * Set by startMain in each test; view, rv, tab, shown, title and assertSnackbar all read it.
     */
    private MainActivity main;

    @Test
    public void homeLoadsRowsOnline() {
        // Caching 3 and then 5 makes the home request send s1 "5,3" and the recent row show 5
        // first.
        viewed("Portrait", "3", "5");
        main = startMain();
        assertEquals("get_home", server.lastRequest("method_name"));
        assertEquals("5,3", server.lastRequest("s1"));
        assertEquals("Portrait", server.lastRequest("s2"));
        assertEquals("4,11,18,7,13,1", row("featured"));
        // The featured pager's six pages match the six ids of the featured row.
        assertEquals(6, ((androidx.viewpager.widget.ViewPager) view(R.id.infinitViewPager)).getAdapter().getCount());
        assertEquals("5,3", row("recent"));
        assertEquals(View.VISIBLE, view(R.id.ll_recent).getVisibility());
        assertEquals("8,15,4,11,18,7,14,3,10,17", row("latest"));
        assertEquals("8,15,3,10,17,5,12,7,14,2", row("popular"));
        assertEquals(10, rv(R.id.rv_home_popular).getAdapter().getItemCount());
        assertEquals(5, rv(R.id.rv_home_cat).getAdapter().getItemCount());
        assertSizes("Portrait");
    }

    @Test
    public void homeLoadsRowsFromStorageOffline() {
        viewed("Portrait", "3", "5");
        // The first launch is online and fills storage. The second launch is offline, and get_home
        // is sent only once, so its rows come from storage, where popular and latest hold 13
        // entries, not 10.
        startMain();
        offline();
        main = startMain();
        assertEquals(1, Collections.frequency(server.methods(), "get_home"));
        assertEquals("5,3", row("recent"));
        assertEquals("4,11,18,7,13,1", row("featured"));
        assertEquals("8,15,3,10,17,5,12,7,14,2,4,11,18", row("popular"));
        assertEquals(13, rv(R.id.rv_home_latest).getAdapter().getItemCount());
        assertEquals(5, rv(R.id.rv_home_cat).getAdapter().getItemCount());
    }

    @Test
    public void fabTogglesWallTypeResizesReloadsAndMarksTabs() {
        viewed("Portrait", "3", "5");
        viewed("Landscape", "19");
        main = startMain();
        for (int i = 1; i < 5; i++) {
            // Tab 2 keeps its flag in needsRefresh and the others in needsLoad; clearing them here
            // lets the end of the test prove that toggling set them again.
            ReflectionHelpers.setField(tab(i), i == 2 ? "needsRefresh" : "needsLoad", false);
        }
        // Each step holds the wall type the toggle moves to, the first latest id, and the recent
        // ids expected in s1, in order Landscape, Square, then back to Portrait.
        String[][] steps = {{"Landscape", "30", "19"}, {"Square", "37", ""}, {"Portrait", "8", "5,3"}};
        for (String[] step : steps) {
            toggle();
            assertEquals(step[0], new Preferences(app).getWallType());
            assertEquals("get_home", server.lastRequest("method_name"));
            assertEquals(step[0], server.lastRequest("s2"));
            assertEquals(step[2], server.lastRequest("s1"));
            assertEquals(step[1], row("latest").split(",")[0]);
            // Only "5,3" is longer than two characters, so the recent row is expected shown only
            // in the Portrait step, hidden for the single Landscape id "19" and for Square.
            assertEquals(step[2].length() > 2, view(R.id.ll_recent).isShown());
            assertSizes(step[0]);
        }
        for (int i = 1; i < 5; i++) {
            assertTrue(ReflectionHelpers.getField(tab(i), i == 2 ? "needsRefresh" : "needsLoad"));
        }
    }

    @Test
    public void toggleSkipsDisabledTypesAndOneTypeHidesFab() {
        AppConfig.isLandscape = false;
        main = startMain();
        // idle runs long enough for the Home tab's showcase hint to be built; with Landscape off,
        // it names Square as the next type.
        idle(2100);
        assertEquals(app.getString(R.string.click_chage_square), hint());
        toggle();
        assertEquals("Square", server.lastRequest("s2"));
        toggle();
        assertEquals("Portrait", server.lastRequest("s2"));
        // With one type left, the button is hidden and the app both requests and stores Landscape.
        AppConfig.isPortrait = AppConfig.isSquare = false;
        AppConfig.isLandscape = true;
        main = startMain();
        assertEquals(View.GONE, view(R.id.fab_wallType).getVisibility());
        assertEquals("Landscape", server.lastRequest("s2"));
        assertEquals("Landscape", new Preferences(app).getWallType());
    }

    private String hint() {
        // Reads the hint text through the showcase view's textDrawer by reflection.
        Object showcase = ReflectionHelpers.getField(tab(0), "showcaseView");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(showcase, "textDrawer"), "textString").toString();
    }

    @Test
    public void seeAllOpensRecentScreenOrJumpsToTab() {
        main = startMain();
        int[] buttons = {R.id.button_latest_all, R.id.button_cat_all, R.id.button_popular_all};
        String[] titles = {"Latest", "Categories", "Popular"};
        // The three see-all buttons move the pager to tabs 1, 2 and 3 in turn.
        for (int i = 0; i < 3; i++) {
            view(buttons[i]).performClick();
            assertEquals(i + 1, DashboardFragment.pager.getCurrentItem());
            assertEquals(titles[i], title());
        }
        // The pager returns to Home first; recent see-all opens a separate screen in frame_layout
        // instead of moving the pager.
        DashboardFragment.pager.setCurrentItem(0);
        view(R.id.button_recent_all).performClick();
        idle(100);
        assertTrue(shown() instanceof RecentWallpapersFragment);
        assertEquals("Recent Wallpapers", title());
    }

    @Test
    public void homeRowsAndFeaturedOpenDetailsAndCategoryOpensItsScreen() {
        viewed("Portrait", "3", "5");
        main = startMain();
        tap(R.id.rv_home_recent, 1);
        assertOpened(1, "5,3");
        tap(R.id.rv_home_latest, 2);
        assertOpened(2, "8,15,4,11,18,7,14,3,10,17");
        tap(R.id.rv_home_popular, 2);
        assertOpened(2, "8,15,3,10,17,5,12,7,14,2");
        ((androidx.viewpager.widget.ViewPager) view(R.id.infinitViewPager)).setCurrentItem(1);
        page(1).performClick();
        assertOpened(1, "4,11,18,7,13,1");
        RecyclerView cats = rv(R.id.rv_home_cat);
        View city = cats.findViewHolderForAdapterPosition(1).itemView;
        // The category is tapped with a down and an up at a point inside the second cell, so the
        // touch goes through the list's touch handling; position 1 is cid "2", titled City.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cats.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, city.getLeft() + 5, city.getTop() + 5, 0));
        }
        idle(100);
        assertEquals("2", shown().getArguments().getString("cid"));
        assertTrue(shown() instanceof CategoryWallpapersFragment);
        assertEquals("City", title());
    }

    @Test
    public void likeFeaturedSignedInSendsFavoriteAndShowsReplyOfflineToasts() {
        // Wallpaper 4 heads the featured row, so its like button starts liked once signed in.
        server.addFavorite(DEVICE, "wallpaper", "4");
        AppConfig.loggedIn = true;
        main = startMain();
        LikeButton like = page(0).findViewById(R.id.button_pager_fav);
        assertTrue(like.isLiked());
        like.performClick();
        assertSnackbar("Removed from favourites");
        assertEquals("4", server.lastRequest("s1"));
        assertEquals(DEVICE, server.lastRequest("s11"));
        assertEquals("wallpaper", server.lastRequest("s12"));
        assertFalse(featured0().isFavorite());
        like.performClick();
        assertSnackbar("Added to favourites");
        assertTrue(featured0().isFavorite());
        // Offline, a third click shows a toast and sends nothing: favorite_post stays at 2.
        offline();
        like.performClick();
        idle(100);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Collections.frequency(server.methods(), "favorite_post"));
    }

    @Test
    public void signedOutLikePromptsAndItsButtonSignsIn() {
        main = startMain();
        page(0).findViewById(R.id.button_pager_fav).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.login_required), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt's button signs in without sending favorite_post; a restarted main then likes
        // the wallpaper.
        settle(() -> AppConfig.loggedIn);
        assertTrue(new Preferences(app).isLoggedIn());
        assertFalse(server.methods().contains("favorite_post"));
        main = startMain();
        page(0).findViewById(R.id.button_pager_fav).performClick();
        assertSnackbar("Added to favourites");
        assertEquals("favorite_post", server.lastRequest("method_name"));
    }

    private void viewed(String type, String... ids) {
        // Caches one wallpaper per id with the given type, whose image URL points at the fake
        // server.
        for (String id : ids) {
            new DataRepository(app).cache(new WallPaper(id, "w.png", server.apiUrl(), type, "1", "Nature", "1", "0",
                    "0", "0", "0", "", "1", "", "", false));
        }
    }

    private void toggle() {
        view(R.id.fab_wallType).performClick();
        // Waits until the home content is shown again after the click, which the following request
        // checks rely on.
        settle(() -> view(R.id.ll_main_home).isShown());
    }

    private void assertSizes(String type) {
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        float d = app.getResources().getDisplayMetrics().density;
        // Pager height in pixels: Portrait 55% of the screen width, Landscape 30%, Square the
        // screen height less 200. For a 1080-pixel width, Portrait gives 594.
        int pager = type.equals("Portrait") ? (int) (w * 0.55) : type.equals("Landscape") ? (int) (w * 0.30) : h - 200;
        // Latest cell heights are in dp, converted with the screen density below.
        int side = type.equals("Portrait") ? 230 : type.equals("Landscape") ? 120 : 160;
        assertEquals(pager, view(R.id.infinitViewPager).getLayoutParams().height);
        assertEquals((int) (side * d), view(R.id.view_latest).getLayoutParams().height);
    }

    private void assertOpened(int pos, String ids) {
        Intent i = nextStarted();
        assertEquals(WallPaperDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(pos, i.getIntExtra("pos", -1));
        assertEquals(ids, ids(AppConfig.wallpapers));
    }

    private void assertSnackbar(String text) {
        settle(() -> {
            TextView t = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return t != null && t.getText().toString().equals(text);
        });
    }

    private WallPaper featured0() {
        return ReflectionHelpers.<List<WallPaper>>getField(tab(0), "featuredList").get(0);
    }

    private String row(String name) {
        // Reads the fragment field named after the row, for example "featured" gives featuredList.
        return ids(ReflectionHelpers.getField(tab(0), name + "List"));
    }

    /**
     * Joins without a trailing comma, unlike the ids helper in the drawer tests.
     */
    private static String ids(List<WallPaper> list) {
        StringJoiner j = new StringJoiner(",");
        for (WallPaper w : list) {
            j.add(w.getId());
        }
        return j.toString();
    }

    private Fragment tab(int i) {
        // The tab fragments are children of the dashboard, tagged by FragmentPagerAdapter with
        // vp_bottom and the position.
        return main.getSupportFragmentManager().findFragmentByTag("dashboard").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_bottom + ":" + i);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private void tap(int id, int pos) {
        // No layout retry here: the row must already be bound.
        rv(id).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private View page(int i) {
        return view(R.id.infinitViewPager).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION" + i);
    }

    private RecyclerView rv(int id) {
        return (RecyclerView) view(id);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }
}
