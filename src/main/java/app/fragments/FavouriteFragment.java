/*
 * Shows the signed-in user's favourites as a swipeable pager with two tab labels, or a sign-in
 * hint when AppConfig.loggedIn is false. onCreateView picks the branch. setupViewPager builds the
 * pager and routes swipes and tab taps to selectTab, which restyles both labels so the current
 * page stands out. The inner adapter creates the page fragments and reports pageCount, which
 * setupViewPager may cut to 1 before the adapter is attached.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisanex.phone.R;
import com.prisanex.utils.AppConfig;

public class FavouriteFragment extends Fragment {

    /**
     * Row holding the two tab labels; it is hidden both when signed out and when only one page is
     * shown.
     */
    LinearLayout favouriteLayout;

    /**
     * Page count reported by the adapter: 2 by default, 1 when favourites are disabled. It must be
     * settled before setAdapter, because the pager reads getCount when the adapter is attached.
     */
    private int pageCount = 2;
    private TextView gifTab, wallTab;

    public FavouriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        favouriteLayout = view.findViewById(R.id.ll_fav);
        // When signed out no pager is built and no tab listener is set, so selectTab
        // never runs on this path.
        if (AppConfig.loggedIn) {
            setupViewPager(view);
        } else {
            // Show the hint text instead of the tabs
            TextView ll_fav_log = view.findViewById(R.id.tv_fav_log);
            ll_fav_log.setVisibility(View.VISIBLE);
            favouriteLayout.setVisibility(View.GONE);
        }

        return view;
    }

    private void setupViewPager(View view) {

        // Only the first page is shown and the tab bar is hidden
        if (!AppConfig.favouriteEnabled) {
            pageCount = 1;
            favouriteLayout.setVisibility(View.GONE);
        }
        FavouritePagerAdapter adapter = new FavouritePagerAdapter(getChildFragmentManager());

        final ViewPager viewPager = view.findViewById(R.id.container_fav);
        viewPager.setAdapter(adapter);
        // With at most two pages, a limit of 3 keeps every page alive instead of rebuilding it on
        // each swipe.
        viewPager.setOffscreenPageLimit(3);

        wallTab = view.findViewById(R.id.tv_tab_wall);
        gifTab = view.findViewById(R.id.tv_tabs_gif);
        // Keeps the tab styling in step with swipes; only onPageSelected does any work.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

        });

        // The tab is styled at once because setCurrentItem reports onPageSelected only when the
        // page actually changes.
        wallTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        gifTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Index 0 highlights the first tab and every other index highlights the second: accent text
     * and the selected background for it, white text and the unselected background for the other.
     */
    private void selectTab(int i) {
        if (i == 0) {
            wallTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            gifTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            wallTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        } else {
            gifTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            wallTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            wallTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        }
    }

    public class FavouritePagerAdapter extends FragmentPagerAdapter {

        FavouritePagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        /**
         * Position 1 gives a WallpapersFragment, and every other position gives a
         * FavouriteListFragment. Since getCount is 1 or 2, only positions 0 and 1 are requested.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FavouriteListFragment();
                case 1:
                    return new WallpapersFragment();

                default:
                    return new FavouriteListFragment();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

}
