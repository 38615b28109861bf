/*
 * Hosts five tabs in a ViewPager driven by a bottom navigation bar and keeps the two in step both
 * ways. Choosing a nav item moves the pager to the matching page and sets the action bar title.
 * Swiping to a page selects the matching nav item. DashboardPagerAdapter builds the pages through
 * the child fragment manager: home first, categories third, and a wallpaper list at positions 1, 3
 * and 4 with list kinds 0, 1 and 2. The pager and nav bar are kept in static fields for other
 * classes and cleared with the view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prisanex.phone.MainActivity;
import com.prisanex.phone.R;

public class DashboardFragment extends Fragment {
    /**
     * Static so other classes can switch tabs. Both fields hold the views of the most recently
     * created instance, and are cleared when its view is destroyed.
     */
    public static ViewPager pager;
    public static BottomNavigationView bottomNav;
    
    /**
     * Maps the five nav ids to pages 0 to 4 and sets the title for each; an unknown id returns
     * false, which leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem)
        {
            switch (menuItem.getItemId())
            {
                case R.id.nav_bottom_home:
                    pager.setCurrentItem(0);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.home));
                    return true;
                    
                case R.id.nav_bottom_latest:
                    pager.setCurrentItem(1);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                    return true;
                    
                case R.id.nav_bottom_cat:
                    pager.setCurrentItem(2);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
                    return true;
                    
                case R.id.nav_bottom_popular:
                    pager.setCurrentItem(3);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                    return true;
                    
                case R.id.nav_bottom_rated:
                    pager.setCurrentItem(4);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.rated));
                    return true;
            }
        
            return false;
        }
    };
    
        
    /**
     * Positions follow the order of the nav items; the pager asks only for positions below
     * getCount, so the default branch is not reached.
     */
    public class DashboardPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Built with the one-argument constructor, so pages receive setUserVisibleHint when they
         * become current; the tab fragments start their loads from that call.
         */
        DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                    return new HomeFragment();
                    
                case 1:
                    return WallpaperListFragment.newInstance(0);
                    
                case 2:
                    return new CategoriesFragment();
                    
                case 3:
                    return WallpaperListFragment.newInstance(1);

                case 4:
                    return WallpaperListFragment.newInstance(2);

                default:
                    return new HomeFragment();
            }
        }

        @Override
        public int getCount()
        {
            return 5;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        
        DashboardPagerAdapter pagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
         // The static field is assigned before the pager is set up, so other classes see this
         // instance's pager.
         pager = (ViewPager) view.findViewById(R.id.vp_bottom);
        pager.setAdapter(pagerAdapter);
        // A limit of 5 covers all four other pages, so every tab is created at start and none is
        // destroyed while swiping.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {}
            
            // Keeps the nav bar in step with swipes; bottomNav is assigned further down but is
            // read only later, when a page is selected.
            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    case 0:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_home);
                        break;

                    case 1:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_latest);
                        break;

                    case 2:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_cat);
                        break;

                    case 3:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_popular);
                        break;

                    case 4:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_rated);
                        break;
                }
            }
        });
        
        bottomNav = (BottomNavigationView) view.findViewById(R.id.navigation_bottom);
        // From here on nav taps move the pager through navListener.
        bottomNav.setOnNavigationItemSelectedListener(navListener);
       
        
        // Lets this fragment take part in building the options menu.
        setHasOptionsMenu(true);
        
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // The views go with this fragment's view, so no finished activity is kept alive through them.
        pager = null;
        bottomNav = null;
        super.onDestroyView();
    }
}
