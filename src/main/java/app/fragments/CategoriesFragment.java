/*
 * Shows a three-column grid of categories inside a pager tab, with a search item that filters it.
 * When the tab becomes visible with needsRefresh set, setUserVisibleHint clears the list and calls
 * loadCategories. That method either runs a CategoriesTask for "get_category" with the saved
 * language or, offline, takes the categories kept by DataRepository. Both paths end in
 * showCategories, which wraps a new CategoryAdapter in a fade-in adapter and switches between grid
 * and empty text. Tapping a category opens CategoryWallpapersFragment on top of the parent
 * dashboard, and setUserVisibleHint uses fields that are only created in onCreateView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.MainActivity;
import com.prisanex.phone.R;

import com.prisanex.utils.CategoryClickHelper;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.Preferences;
import com.prisanex.utils.RemoteApi;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.wallpapers.adapters.CategoryAdapter;
import app.wallpapers.tasks.CategoriesTask;
import app.wallpapers.interfaces.CategoriesCallback;
import app.wallpapers.interfaces.ItemClickCallback;
import app.wallpapers.items.Category;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class CategoriesFragment extends Fragment 
{
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private DataRepository storage;
    private ArrayList<Category> categories;
    private RemoteApi apiClient;
    private Preferences settings;
    private CircularProgressBar progressBar;
    private TextView emptyView;
    /**
     * Guards against a second load while one is running; it is set in setUserVisibleHint and
     * cleared when a load finishes.
     */
    private Boolean loading = false;
    /**
     * Package-visible; within this class it starts true and is cleared by the first load, so later
     * visits to the tab keep the current list unless something sets it again.
     */
    Boolean needsRefresh = true;
    
     private SearchView searchView;
    
    /**
     * Linear search by id that falls back to index 0, so an id that is not found, or an empty
     * list, maps to the first position; for example ids [a, b, c] and cid "c" give 2, and cid "x"
     * gives 0.
     */
    private int indexOfCategory(String cid)
    {
        int index = 0;
        
        for (int i = 0; i < categories.size(); i++)
        {
            if (cid.equals(categories.get(i).getId()))
            {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    private void loadCategories()
    {
        if (apiClient.isNetworkAvailable())
        {
            // The request asks for "get_category" with page 0 and the language from Preferences;
            // the other arguments are empty.
            new CategoriesTask(getActivity(), new CategoriesCallback()
            {
                @Override
                public void onStart()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onResult(String result, String userStatus, String message, ArrayList<Category> items)
                {
                    // The task reports after it finishes, when the fragment may no longer be
                    // attached; in that case no view is touched and loading stays true.
                    if (getActivity() != null)
                    {
                        // Only a result of "1" with a userStatus other than "-1" appends the
                        // items; "-1" shows the unauthorized-access error instead and leaves the
                        // list as it was.
                        if (result.equals("1"))
                        {
                            if (!userStatus.equals("-1"))
                            {
                                // Appends to the list cleared in setUserVisibleHint, so each load
                                // shows just the new items.
                                categories.addAll(items);
                                
                                showCategories();
                            }
                            else
                            {
                                apiClient.showError(getString(R.string.error_unauth_access), message);
                            }
                        }
                        else
                        {
                            // A failed result does not rebuild the adapter; it only shows the
                            // empty text if the list is still empty.
                            updateEmptyState();
                        }

                        // Reached on every branch while attached, so the spinner is hidden and the
                        // guard released whatever the result.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, apiClient.buildRequest("get_category", 0, "", settings.getLanguage(), "", "", "", "", "", "", "", "", "", "")).execute();
        }
        else
        {
            // Replaces the list object rather than filling it, so the adapter built in
            // showCategories reads this new list; if storage returns null, no adapter is built.
            categories = storage.getCategories();
            
            if (categories != null)
            {
                showCategories();
            }
            
            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }
    
    /**
     * Shows the empty text instead of the grid when the list has no entries, and the reverse
     * otherwise.
     */
    private void updateEmptyState()
    {
        if (categories.size() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        }
        else
        {
            categoryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The pager's adapter delivers this hint when the tab becomes the current page; clearing the
     * list and notifying the old adapter first removes stale rows while the spinner shows.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        if (isVisibleToUser)
        {
            if (needsRefresh && !loading)
            {
                loading = true;
                needsRefresh = false;

                categories.clear();
                
                if (categoryAdapter != null)
                {
                    categoryAdapter.notifyDataSetChanged();
                }

                loadCategories();
            }
        }
        
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    /**
     * Builds a fresh adapter each time instead of reusing one, so the search filter is reset after
     * every load.
     */
    public void showCategories()
    {
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(categoryAdapter);
        
        // Fades rows in only on their first appearance, over 500 ms, with an overshoot tension of
        // 0.9.
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        
        categoryList.setAdapter(animationAdapter);
        
        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Removes items added by other fragments before inflating the search menu, so only one
        // search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem search = menu.findItem(R.id.menu_search);
        // The search action shows in the bar when there is room and expands to a SearchView, which
        // must be read after the menu is inflated.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Filters only when a query is submitted and the search view is expanded; typing alone changes
     * nothing.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!searchView.isIconified()) {
                if (categoryAdapter != null) {
                    categoryAdapter.getFilter().filter(query);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            // Returning false lets the SearchView carry on with its default submit handling after
            // the filter is applied.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }
    };
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        
        ItemClickCallback clickCallback = new ItemClickCallback()
        {
            @Override
            public void onItemClick(int position, String type)
            {
                // Resolves the tapped position to an id through the adapter and then to an index
                // in the full list, so the arguments come from categories rather than from the
                // adapter position.
                int categoryIndex = indexOfCategory(categoryAdapter.getCategoryId(position));
                Fragment fragment;
                fragment = new CategoryWallpapersFragment();  
                Bundle args = new Bundle();
                args.putString("cid", categories.get(categoryIndex).getId());
                args.putString("cname", categories.get(categoryIndex).getName());
                // The new page gets the category id and name, and an empty "from" value.
                args.putString("from", "");
                fragment.setArguments(args);
                
                // the category page replaces the hosting dashboard, not only this tab
                FragmentManager fragmentManager = getParentFragment().getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                
               // Hiding the dashboard and adding the page in one back-stack entry means Back
               // removes the page and shows the dashboard again.
               ft.hide(getParentFragment());
                ft.add(R.id.frame_layout, fragment, categories.get(categoryIndex).getName());
                ft.addToBackStack(categories.get(categoryIndex).getName());
                ft.commit();
                
               
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(categoryIndex).getName());
            }
        };
        
        // The helpers and the list are created here, so any load before this view exists would
        // find them unset.
        settings = new Preferences(getActivity());
        storage = new DataRepository(getActivity());
        // RemoteApi is given clickCallback; grid taps reach it through handleItemClick below.
        apiClient = new RemoteApi(getActivity(), clickCallback);
        categories = new ArrayList<>();
        
        progressBar = (CircularProgressBar)view.findViewById(R.id.pb_cat);
        emptyView = (TextView)view.findViewById(R.id.tv_empty_cat);
        
        categoryList = (RecyclerView) view.findViewById(R.id.rv_cat);
        // Three category tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        categoryList.setLayoutManager(layoutManager);
        categoryList.addOnItemTouchListener(new CategoryClickHelper(getActivity(), new CategoryClickHelper.ItemClickListener() 
        {
            @Override
            public void onItemClick(View v, int position) {
            
                apiClient.handleItemClick(position, "");
            }
        }));
        
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }
}
