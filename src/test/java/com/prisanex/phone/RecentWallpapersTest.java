/*
 * Checks the Recent Wallpapers screen reached from Home's see-all button. Four viewed wallpapers
 * are cached, one of them Landscape, and the screen lists the other three and opens details on its
 * list.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;

import org.json.JSONObject;
import org.junit.Test;

import app.fragments.RecentWallpapersFragment;
import app.wallpaper.models.WallPaper;

public class RecentWallpapersTest extends BrowseTestBase {
    // The wallpapers of this type viewed on the device, newest first; a tap opens details on that list.
    @Test
    public void recentScreenListsViewedWallpapersNewestFirstAndOpensDetails() throws Exception {
        DataRepository viewed = new DataRepository(app);
        for (String id : new String[]{"3", "19", "8", "1"}) {
            viewed.cache(WallPaper.fromJson(new JSONObject().put("id", id)
                    .put("type", id.equals("19") ? "Landscape" : "Portrait").put("image_url", server.apiUrl())));
        }
        MainActivity main = startMain();
        main.findViewById(R.id.button_recent_all).performClick();
        // The screen is found by a tag equal to its title.
        settle(() -> main.getSupportFragmentManager().findFragmentByTag("Recent Wallpapers") != null);
        Fragment recent = main.getSupportFragmentManager().findFragmentByTag("Recent Wallpapers");
        assertEquals(RecentWallpapersFragment.class, recent.getClass());
        settle(() -> recent.getView() != null);
        RecyclerView grid = recent.getView().findViewById(R.id.rv_grid);
        assertEquals(3, count(grid));
        row(grid, 1).performClick();
        Intent i = details();
        assertEquals(1, i.getIntExtra("pos", -1));
        // Caching 3, 19, 8, 1 gives "1,8,3": reversed, with Landscape 19 dropped, and the tapped
        // row 1 is sent as pos 1.
        assertEquals("1,8,3", ids(AppConfig.wallpapers));
    }
}
