/*
 * Tests the wallpaper list fragment inside a started MainActivity. Each test shows a tab, waits
 * for its RecyclerView, and then checks four things: the fragment's private wallpapers list, the
 * grid span, the requests the server recorded, and the details intent that a tapped row sends. The
 * helpers read the list and rv fields that show sets, so show runs first and again after any tab
 * or wall-type change.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.Preferences;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import app.fragments.WallpaperListFragment;
import app.wallpaper.models.WallPaper;

public class WallpaperListTest extends BrowseTestBase {
    /**
     * Points at the last tab shown; every helper except show reads it.
     */
    private WallpaperListFragment list;
    private RecyclerView rv;

    private void show(MainActivity main, int tab) {
        list = (WallpaperListFragment) tab(main, tab);
        rv = list.getView().findViewById(R.id.rv_wall);
    }

    private List<WallPaper> items() {
        // Reads the field by name through reflection, so renaming the fragment's field fails only
        // at run time. Ad slots appear here as entries that ids prints as null.
        return ReflectionHelpers.getField(list, "wallpapers");
    }

    private void scrollUntil(int n) {
        settle(() -> {
            // Jumps to the last row so the list fetches its next page; Math.max keeps position 0
            // on an empty list. Both counts must reach n, so a page that is loaded but not yet
            // bound does not pass.
            rv.scrollToPosition(Math.max(0, count(rv) - 1));
            return items().size() == n && count(rv) == n;
        });
    }

    private void tapOpens(int p, String id) {
        row(rv, p).performClick();
        // The pos extra indexes AppConfig.wallpapers, not the adapter, so the check still holds
        // when ad rows shift row positions.
        assertEquals(id, AppConfig.wallpapers.get(details().getIntExtra("pos", -1)).getId());
    }

    private int span() {
        return ((GridLayoutManager) rv.getLayoutManager()).getSpanCount();
    }

    // Latest pages on scroll until an empty page, caches, scrolls back up, opens details.
    @Test
    public void latestPagesUntilAnEmptyPageAndATapOpensThatWallpaper() {
        show(startMain(), 1);
        // The first page gives 13 rows for the 12 items asserted next, so the adapter shows one
        // row beyond the page.
        settle(() -> count(rv) == 13);
        assertEquals("8,15,4,11,18,7,14,3,10,17,6,13", ids(items()));
        assertEquals(3, span());
        // 18 items means a first page of 12 and a second of 6. The third get_latest returns the
        // empty page, and the pause lets any fourth request show up in the count below.
        scrollUntil(18);
        idle(1500);
        assertEquals(3, Collections.frequency(server.methods(), "get_latest"));
        assertEquals(18, new DataRepository(app).getWallpapers("latest", "", "Portrait", "").size());
        View fab = list.getView().findViewById(R.id.fab);
        settle(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        settle(() -> ((GridLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        row(rv, 2).performClick();
        Intent i = details();
        assertEquals(2, i.getIntExtra("pos", -1));
        assertEquals(0, i.getIntExtra("pos_type", -1));
        assertEquals(18, AppConfig.wallpapers.size());
        // Index 2 holds the third id of the first page, so AppConfig.wallpapers carries all 18
        // loaded items in list order.
        assertEquals("4", AppConfig.wallpapers.get(2).getId());
    }

    // Rule: an ad slot after every interval items, none at the list's end; a tap after ad slots skips them.
    @Test
    public void adSlotsFollowTheIntervalAndATapAfterThemOpensTheRightWallpaper() {
        AppConfig.isNativeAdEnabled = true;
        AppConfig.nativeAdInterval = 6;
        show(startMain(), 3);
        scrollUntil(20);
        // With interval 6 on 18 wallpapers, slots sit at indexes 6 and 13, after the 6th and 12th
        // wallpaper. None follows the 18th, which ends the list.
        assertEquals("8,15,3,10,17,5,null,12,7,14,2,9,16,null,4,11,18,6,13,1", ids(items()));
        row(rv, 14).performClick();
        Intent i = details();
        // Row 14 minus the two slots before it gives pos 12, the 13th wallpaper, whose id is 4.
        assertEquals(12, i.getIntExtra("pos", -1));
        assertEquals(1, i.getIntExtra("pos_type", -1));
        assertEquals("4", AppConfig.wallpapers.get(12).getId());
    }

    // Landscape uses 2 columns; offline, Rated reads the cache sorted by rate and a tap opens details.
    @Test
    public void landscapeUsesTwoColumnsAndOfflineRatedSortsTheCacheByRate() {
        // Set before startMain so the activity starts with landscape wallpapers.
        new Preferences(app).setWallType("Landscape");
        MainActivity main = startMain();
        show(main, 1);
        scrollUntil(13);
        assertEquals(2, span());
        offline();
        show(main, 4);
        // Offline, the Rated tab shows only the 13 items that tab 1 loaded above, reordered by
        // rate.
        settle(() -> items().size() == 13);
        assertEquals("24,26,19,28,21,30,23,25,27,20,29,22,31", ids(items()));
        assertFalse(server.methods().contains("get_wallpaper_most_rated"));
        tapOpens(1, "26");
    }

    // Chosen colours and "Go" reload from page 1 with those colour ids; a tap opens the right wallpaper;
    // after a wall-type reload the swatches keep the choice and a tap changes it once.
    @Test
    public void colourFilterReloadsFromPageOneWithTheChosenColours() {
        MainActivity main = startMain();
        show(main, 4);
        settle(() -> count(rv) == 13);
        RecyclerView colours = list.getView().findViewById(R.id.rv_wall_colors);
        assertEquals(6, count(colours));
        touch(colours, 1);
        touch(colours, 4);
        list.getView().findViewById(R.id.button_colors_go).performClick();
        settle(() -> items().size() == 6);
        assertEquals("17,5,14,2,11,8", ids(items()));
        assertEquals("1", server.lastRequest("page"));
        // Swatch rows 1 and 4 send colour ids 2 and 5, and the new filter restarts at page 1.
        assertEquals("2,5", server.lastRequest("s1"));
        tapOpens(1, "5");
        tab(main, 0).getView().findViewById(R.id.fab_wallType).performClick();
        show(main, 4);
        settle(() -> items().size() == 4);
        // colours still refers to the view found before the reload. Tapping swatch 4 again drops
        // colour 5, so only id 2 is sent.
        touch(colours, 4);
        list.getView().findViewById(R.id.button_colors_go).performClick();
        settle(() -> items().size() == 2);
        assertEquals("26,20", ids(items()));
        assertEquals("2", server.lastRequest("s1"));
    }
}
