/*
 * Hosts three GIF list pages in a ViewPager with three tab labels and adds a search action to the
 * options menu. onCreateView builds the pager, styles the first tab, and routes both tab taps and
 * swipes through selectTab, so the highlighted label follows the current page. Submitting a search
 * stores the query in the shared static AppConfig.searchQuery field and then opens
 * SearchGIFActivity. The intent carries no extras, so that field is written before the activity is
 * started.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisanex.phone.R;
import com.prisanex.phone.SearchGIFActivity;
import com.prisanex.utils.AppConfig;

public class GifFragment extends Fragment {

    /**
     * Labels for pages 0, 1 and 2, which selectTab always restyles together.
     */
    private TextView latestTab, popularTab, ratedTab;
    private ViewPager pager;
    /**
     * Listener attached to the menu's SearchView. Returning true from submit marks the query as
     * handled, and returning false on text change leaves typing to the SearchView's default
     * handling.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchQuery = query;
            final Intent intent = new Intent(getActivity(), SearchGIFActivity.class);
            GifFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gif, container, false);

        final GifPagerAdapter adapterViewPager = new GifPagerAdapter(getChildFragmentManager());

        latestTab = view.findViewById(R.id.tv_gif_latest);
        popularTab = view.findViewById(R.id.tv_gif_popular);
        ratedTab = view.findViewById(R.id.tv_gif_rated);

        pager = view.findViewById(R.id.container_gifs);
        pager.setAdapter(adapterViewPager);
        // With three pages, a limit of 3 keeps every page in memory, so switching tabs does not
        // rebuild a list.
        pager.setOffscreenPageLimit(3);
        // The page-change listener is only added below, so the tab for the starting page 0 is
        // styled here.
        selectTab(0);
        // Each tap styles its own tab first, because setCurrentItem reports onPageSelected only
        // when the page changes, and then moves the pager.
        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                pager.setCurrentItem(0);
            }
        });
        popularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                pager.setCurrentItem(1);
            }
        });
        ratedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                pager.setCurrentItem(2);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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


        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Example: i = 1 gives the popular label accent text and the selected background, and gives
     * the other two white text and the plain background. Any i other than 0 or 1 selects the rated
     * tab.
     */
    private void selectTab(int i) {
        if (i == 0) {
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        } else if (i == 1) {
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        } else {
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replace any existing menu items with the search menu
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item is shown in the action bar when there is room and collapses to an icon
        // that expands into the search field.
        menu.findItem(R.id.menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The item's action view is cast to the androidx SearchView, so the menu resource has to
        // declare that class or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public class GifPagerAdapter extends FragmentPagerAdapter {
        GifPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Each page gets a new fragment built from its index. FragmentPagerAdapter calls this only
         * when the child fragment manager has no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return GifWallpaperFragment.newInstance(position);
        }
    }
}
