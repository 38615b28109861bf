/*
 * Drives the navigation drawer of MainActivity and checks the screens it reaches: the GIF screen
 * with three pager tabs, the favourites screen with its sign-in text and wallpaper and GIF tabs,
 * and the wallpaper and GIF search screens. Each test reaches a screen through a drawer item or a
 * submitted search and taps a list row. It then checks the started Intent and the shared AppConfig
 * lists that the details screen pages through. ids() flattens AppConfig.wallpapers and
 * AppConfig.selectedWallpapers into one string, so one assertion covers whichever list the tap
 * filled.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.prisanex.utils.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.DashboardFragment;
import app.fragments.FavouriteFragment;
import app.fragments.GifFragment;
import app.wallpaper.models.WallPaper;
import app.wallpapers.items.Wallpaper;

public class DrawerScreensTest extends AppTestBase {
    /**
     * Set by each test through startMain; open, title, submit and accent all read it, so they must
     * run after that call.
     */
    private MainActivity main;

    /**
     * Fires the drawer item by its menu id, then calls idle before frame_layout is read, so the
     * returned fragment is the one the item put there.
     */
    private Fragment open(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    /**
     * Rebuilds the options menu first so the toolbar's search item belongs to the screen now
     * shown, then submits through its SearchView. The assertion requires the app to copy the query
     * into AppConfig.searchQuery; the search test below sets that field directly in place of this
     * step.
     */
    private void submit(String query) {
        main.invalidateOptionsMenu();
        idle(100);
        Toolbar bar = main.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
        assertEquals(query, AppConfig.searchQuery);
    }

    private static int count(RecyclerView rv) {
        // A list with no adapter yet counts as empty, so conditions given to settle can be checked
        // before the list is bound without throwing.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Only a laid-out row has a view holder, so layout is requested again on each check until
     * position pos has one.
     */
    private static void tap(RecyclerView rv, int pos) {
        settle(() -> {
            rv.requestLayout();
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /**
     * Every id is followed by a comma, wallpapers before GIFs: two empty lists give an empty
     * string, and a lone GIF 105 gives "105,".
     */
    private static String ids() {
        StringBuilder s = new StringBuilder();
        for (WallPaper w : AppConfig.wallpapers) {
            s.append(w.getId()).append(',');
        }
        for (Wallpaper g : AppConfig.selectedWallpapers) {
            s.append(g.getId()).append(',');
        }
        return s.toString();
    }

    /**
     * -1 is the default for a missing pos extra, so opened(X, -1) asserts that no pos was sent, as
     * for the search screens.
     */
    private Intent opened(Class<?> type, int pos) {
        Intent i = nextStarted();
        assertEquals(type.getName(), i.getComponent().getClassName());
        assertEquals(pos, i.getIntExtra("pos", -1));
        return i;
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
     * position, so this finds GIF tab 0, 1 or 2 once it exists.
     */
    private RecyclerView gifTab(Fragment gifs, int tab) {
        String tag = "android:switcher:" + R.id.container_gifs + ":" + tab;
        settle(() -> gifs.getChildFragmentManager().findFragmentByTag(tag) != null);
        return gifs.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_wall);
    }

    /**
     * Each check scrolls to the current last row, letting a list that loads more at its end ask
     * for it. The check passes only on exactly rows entries, so a list that grows past rows never
     * passes it.
     */
    private static void scrollUntil(RecyclerView rv, int rows) {
        settle(() -> {
            rv.scrollToPosition(Math.max(0, count(rv) - 1));
            return count(rv) == rows;
        });
    }

    /**
     * A tab label counts as selected when its text colour equals colorAccent resolved against the
     * activity.
     */
    private boolean accent(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor() == ContextCompat.getColor(main, R.color.colorAccent);
    }

    @Test
    public void drawerOpensGifsAndFavouritesAndBackReturnsToTheDashboardTab() {
        main = startMain();
        // Latest is picked first so the later title checks show that the dashboard kept its tab,
        // not merely that Home came back.
        DashboardFragment.bottomNav.setSelectedItemId(R.id.nav_bottom_latest);
        assertTrue(open(R.id.nav_gifs) instanceof GifFragment);
        assertEquals("GIFs", title());
        // Opening a drawer screen hides the dashboard fragment instead of removing it, so it can
        // return on its old tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dashboard").isHidden());
        assertTrue(open(R.id.nav_favourites) instanceof FavouriteFragment);
        assertEquals("Favourites", title());
        // Back from Favourites returns to the dashboard, not to the GIF screen opened before it.
        main.onBackPressed();
        idle(100);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("dashboard").isHidden());
        assertEquals("Latest", title());
        open(R.id.nav_gifs);
        // Choosing Home from the drawer also brings the dashboard back on Latest rather than on
        // the Home tab.
        assertTrue(open(R.id.nav_home) instanceof DashboardFragment);
        assertEquals("Latest", title());
    }

    @Test
    public void homeSearchListsPortraitMatchesAndOpensDetailsAtTheTappedOne() {
        main = startMain();
        submit("a");
        RecyclerView rv = start(SearchWallActivity.class, opened(SearchWallActivity.class, -1)).findViewById(R.id.rv_grid);
        settle(() -> count(rv) == 15);
        tap(rv, 2);
        opened(WallPaperDetailsActivity.class, 2);
        // Position 2 of this order is id 4, the wallpaper the tap opened.
        assertEquals("8,15,4,11,18,14,3,10,17,6,13,9,16,5,1,", ids());
    }

    @Test
    public void gifTabsPageHighlightOpenDetailsStoreForOfflineAndSearch() {
        main = startMain();
        Fragment gifs = open(R.id.nav_gifs);
        View v = gifs.getView();
        RecyclerView latest = gifTab(gifs, 0);
        assertTrue(accent(v, R.id.tv_gif_latest));
        scrollUntil(latest, 15);
        tap(latest, 13);
        start(GIFsDetailsActivity.class, opened(GIFsDetailsActivity.class, 13));
        // The tapped row 13 of this order is id 105.
        assertEquals("112,108,104,115,111,107,103,114,110,106,102,113,109,105,101,", ids());
        v.findViewById(R.id.tv_gif_popular).performClick();
        assertTrue(accent(v, R.id.tv_gif_popular) && !accent(v, R.id.tv_gif_latest));
        tap(gifTab(gifs, 1), 0);
        opened(GIFsDetailsActivity.class, 0);
        assertTrue(ids().startsWith("103,105,107,"));
        scrollUntil(gifTab(gifs, 1), 15);
        ((ViewPager) v.findViewById(R.id.container_gifs)).setCurrentItem(2);
        assertTrue(accent(v, R.id.tv_gif_rated) && !accent(v, R.id.tv_gif_popular));
        tap(gifTab(gifs, 2), 0);
        opened(GIFsDetailsActivity.class, 0);
        assertTrue(ids().startsWith("112,108,104,"));
        // Submitted from the GIF screen, the search starts SearchGIFActivity; two GIFs match
        // "city", and row 1 is id 105.
        submit("city");
        RecyclerView found = start(SearchGIFActivity.class, opened(SearchGIFActivity.class, -1)).findViewById(R.id.rv_grid);
        settle(() -> count(found) == 2);
        tap(found, 1);
        opened(GIFsDetailsActivity.class, 1);
        assertEquals("110,105,", ids());
        offline();
        // Offline, the reopened GIF screen's Latest tab lists a single stored GIF, id 105.
        RecyclerView stored = gifTab(open(R.id.nav_gifs), 0);
        tap(stored, 0);
        opened(GIFsDetailsActivity.class, 0);
        assertEquals("105,", ids());
    }

    @Test
    public void favouritesAskToSignInThenShowWallpaperAndGifTabs() {
        main = startMain();
        View v = open(R.id.nav_favourites).getView();
        assertTrue(v.findViewById(R.id.tv_fav_log).isShown());
        assertFalse(v.findViewById(R.id.ll_fav).isShown());
        // Sign-in is set by the flag alone; the favourites are then added on the fake server for
        // this device.
        AppConfig.loggedIn = true;
        for (String id : new String[]{"3", "19", "1"}) {
            server.addFavorite(DEVICE, "wallpaper", id);
        }
        server.addFavorite(DEVICE, "gif", "110");
        server.addFavorite(DEVICE, "gif", "103");
        Fragment favourites = open(R.id.nav_favourites);
        View fav = favourites.getView();
        assertFalse(fav.findViewById(R.id.tv_fav_log).isShown());
        RecyclerView walls = fav.findViewById(R.id.rv_grid);
        tap(walls, 1);
        // Favourite wallpapers open details with pos_type 4; of the three ids added, this list
        // holds only 3 and 1.
        assertEquals(4, opened(WallPaperDetailsActivity.class, 1).getIntExtra("pos_type", -1));
        assertEquals("3,1,", ids());
        // Cleared so that the next ids() string holds only the GIF list.
        AppConfig.wallpapers.clear();
        fav.findViewById(R.id.tv_tabs_gif).performClick();
        scrollUntil(fav.findViewById(R.id.rv_wall), 2);
        tap(fav.findViewById(R.id.rv_wall), 1);
        start(GIFsDetailsActivity.class, opened(GIFsDetailsActivity.class, 1));
        assertEquals("110,103,", ids());
        // The pager takes the GIFs tab's view down and makes it again: the tab loads afresh.
        Fragment gifsTab = favourites.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container_fav + ":1");
        // Detaching and attaching with commitNow rebuilds the tab's view at once; the list must
        // come back with exactly 2 rows.
        gifsTab.getParentFragmentManager().beginTransaction().detach(gifsTab).commitNow();
        gifsTab.getParentFragmentManager().beginTransaction().attach(gifsTab).commitNow();
        scrollUntil(gifsTab.getView().findViewById(R.id.rv_wall), 2);
        // Ids 101 to 115 include 103 and 110, which are already favourites, so the list expects 15
        // rows, not 17.
        for (int id = 101; id <= 115; id++) {
            server.addFavorite(DEVICE, "gif", String.valueOf(id));
        }
        View again = open(R.id.nav_favourites).getView();
        again.findViewById(R.id.tv_tabs_gif).performClick();
        scrollUntil(again.findViewById(R.id.rv_wall), 15);
        // With favourites turned off, the screen keeps a single pager page and hides the tab
        // strip.
        AppConfig.favouriteEnabled = false;
        View one = open(R.id.nav_favourites).getView();
        assertEquals(1, ((ViewPager) one.findViewById(R.id.container_fav)).getAdapter().getCount());
        assertFalse(one.findViewById(R.id.ll_fav).isShown());
        // Offline after the first page: the next page shows the stored favourite GIF instead.
        AppConfig.favouriteEnabled = true;
        View off = open(R.id.nav_favourites).getView();
        off.findViewById(R.id.tv_tabs_gif).performClick();
        RecyclerView stored = off.findViewById(R.id.rv_wall);
        // The first page arrives online with 13 rows before the connection is cut.
        settle(() -> count(stored) == 13);
        offline();
        settle(() -> {
            stored.scrollToPosition(count(stored) - 1);
            return count(stored) < 3;
        });
        tap(stored, 0);
        opened(GIFsDetailsActivity.class, 0);
        assertEquals("103,", ids());
    }

    @Test // the GIF details heart prompts to sign in, then adds and removes the GIF
    public void gifHeartSignsInThenFavouritesTheGifForTheFavouritesTab() {
        main = startMain();
        tap(gifTab(open(R.id.nav_gifs), 0), 2);
        Intent gif = opened(GIFsDetailsActivity.class, 2);
        // Signed out, the heart raises the sign-in dialog; its positive button signs in, and
        // settle waits for AppConfig.loggedIn.
        start(GIFsDetailsActivity.class, gif).findViewById(R.id.button_gif_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> AppConfig.loggedIn);
        // A fresh details screen from the same Intent, now signed in, adds GIF 104, and the
        // request carries "gif" in s12.
        start(GIFsDetailsActivity.class, gif).findViewById(R.id.button_gif_fav).performClick();
        settle(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gif", server.lastRequest("s12"));
        View fav = open(R.id.nav_favourites).getView();
        fav.findViewById(R.id.tv_tabs_gif).performClick();
        RecyclerView gifs = fav.findViewById(R.id.rv_wall);
        scrollUntil(gifs, 1);
        tap(gifs, 0);
        // Tapping the heart on the only favourite removes it, so the reopened GIF tab shows its
        // empty text.
        start(GIFsDetailsActivity.class, opened(GIFsDetailsActivity.class, 0)).findViewById(R.id.button_gif_fav).performClick();
        assertEquals("104,", ids());
        settle(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        View none = open(R.id.nav_favourites).getView();
        none.findViewById(R.id.tv_tabs_gif).performClick();
        settle(() -> none.findViewById(R.id.tv_empty_wall).isShown());
    }

    @Test // search error paths: no match, offline
    public void searchWithoutMatchesShowsEmptyTextAndOfflineSaysNotConnected() {
        AppConfig.searchQuery = "zzz";
        SearchWallActivity none = start(SearchWallActivity.class, null);
        settle(() -> none.findViewById(R.id.tv_empty_grid).isShown());
        // Offline, the empty grid text is asserted at once, with no settle, together with the
        // not-connected snackbar.
        offline();
        SearchWallActivity off = start(SearchWallActivity.class, null);
        assertTrue(off.findViewById(R.id.tv_empty_grid).isShown());
        TextView bar = off.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(off.getString(R.string.internet_not_connected), bar.getText().toString());
    }

    @Test // a tap after an ad slot opens the GIF it shows
    public void gifAdSlotIsSkippedWhenOpeningTheGifAfterIt() {
        // With native ads on, the list holds 16 rows, 15 GIFs and an ad slot ahead of row 13. So
        // adapter row 13 opens GIF position 12, id 109, and the id list skips the ad.
        AppConfig.isNativeAdEnabled = true;
        main = startMain();
        RecyclerView latest = gifTab(open(R.id.nav_gifs), 0);
        scrollUntil(latest, 16);
        tap(latest, 13);
        opened(GIFsDetailsActivity.class, 12);
        assertTrue(ids().startsWith("112,108,104,115,111,107,103,114,110,106,102,113,109,"));
    }
}
