/*
 * Hosts the dashboard fragment, added once with the tag "dashboard" and never on the back stack.
 * The drawer switches screens. Choosing Home pops whatever is stacked. Choosing GIFs or Favourites
 * first pops the stack, then hides the dashboard, adds the new screen and records that as one
 * back-stack entry. A back-stack listener resets the toolbar title whenever the stack empties.
 * Back closes an open drawer before it pops a screen.
 */
package com.prisanex.phone;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import app.fragments.DashboardFragment;
import app.fragments.FavouriteFragment;
import app.fragments.GifFragment;

/**
 * The start screen: DashboardFragment in frame_layout under the toolbar, and a drawer that puts
 * the GIF or favourite screen over the hidden dashboard. Screens over the dashboard sit on the
 * back stack, so back pops them.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawer;
    private NavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.home);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Whatever is over the dashboard goes first, so at most one drawer screen is stacked.
                FragmentManager fm = getSupportFragmentManager();
                // Pops every entry at once; the dashboard was never on the stack, so it remains
                // and is shown again.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (item.getItemId() == R.id.nav_home) {
                    // Needed even though the back-stack listener also sets the title, because with
                    // an already empty stack nothing is popped and the listener does not fire.
                    setDashboardTitle();
                } else {
                    // Any item other than Home or GIFs opens the favourites screen.
                    Fragment screen = item.getItemId() == R.id.nav_gifs ? new GifFragment() : new FavouriteFragment();
                    fm.beginTransaction()
                            .hide(fm.findFragmentByTag("dashboard"))
                            .add(R.id.frame_layout, screen)
                            .addToBackStack(null)
                            .commit();
                    // The drawer item's title names the screen now shown over the dashboard.
                    getSupportActionBar().setTitle(item.getTitle());
                }
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // Back on the dashboard: the title follows its selected tab again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // This fires after each pop, including the ones the drawer makes, so the title is
                // restored whenever the dashboard is uncovered.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setDashboardTitle();
                }
            }
        });

        // After recreation, the fragment manager restores the dashboard itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, new DashboardFragment(), "dashboard")
                    .commit();
        }
    }

    private void setDashboardTitle() {
        // bottomNav is a static field of the dashboard fragment and may be null, in which case the
        // title falls back to Home.
        BottomNavigationView tabs = DashboardFragment.bottomNav;
        getSupportActionBar().setTitle(tabs == null ? getString(R.string.home)
                : tabs.getMenu().findItem(tabs.getSelectedItemId()).getTitle());
        // Keeps the drawer's highlighted item in step with the dashboard being shown.
        navView.setCheckedItem(R.id.nav_home);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a closed drawer lets it pop a screen or leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
