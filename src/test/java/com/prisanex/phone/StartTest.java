/*
 * Checks that MainActivity starts with the dashboard in frame_layout, its pager on tab 0 and the
 * title Home.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import app.fragments.DashboardFragment;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsDashboardWithHomeTab() {
        MainActivity main = startMain();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(shown instanceof DashboardFragment);
        assertEquals(0, DashboardFragment.pager.getCurrentItem());
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
    }
}
