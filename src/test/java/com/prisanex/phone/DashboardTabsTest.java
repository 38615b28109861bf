/*
 * Checks that the dashboard's bottom bar and its view pager stay in step in both directions, and
 * that the action-bar title follows the shown tab each time.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.fragments.DashboardFragment;

public class DashboardTabsTest extends AppTestBase {
    /**
     * IDS and TITLES are parallel arrays indexed by pager position, so IDS[2] is the bottom item
     * for page 2, titled Categories.
     */
    private static final int[] IDS = {R.id.nav_bottom_home, R.id.nav_bottom_latest, R.id.nav_bottom_cat,
            R.id.nav_bottom_popular, R.id.nav_bottom_rated};
    private static final String[] TITLES = {"Home", "Latest", "Categories", "Popular", "Rated"};

    @Test
    public void bottomBarAndSwipesMoveBetweenTabsAndSetTitle() {
        MainActivity main = startMain();
        // Runs from the last tab down to Home, so every click lands on a tab other than the one
        // already shown.
        for (int i = 4; i >= 0; i--) {
            DashboardFragment.bottomNav.findViewById(IDS[i]).performClick();
            assertEquals(i, DashboardFragment.pager.getCurrentItem());
            assertEquals(TITLES[i], main.getSupportActionBar().getTitle().toString());
        }
        for (int i = 1; i < 5; i++) {
            DashboardFragment.pager.setCurrentItem(i);
            assertEquals(IDS[i], DashboardFragment.bottomNav.getSelectedItemId());
            assertEquals(TITLES[i], main.getSupportActionBar().getTitle().toString());
        }
    }
}
