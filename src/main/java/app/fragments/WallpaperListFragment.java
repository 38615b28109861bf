/*
 * Shows a paged grid of wallpapers for one of four list kinds chosen by the "pos" argument: kinds
 * 0, 1 and 2 request pages from the remote API and fall back to the local cache when offline, and
 * kind 3 reads colour-filtered wallpapers from the cache alone. onCreateView wires the views, the
 * grid, the scroll listeners and the item-click callback. The first load starts when the fragment
 * becomes visible, and later pages come from the endless scroll listener. Each load path ends in
 * setupAdapter, which either builds a fresh adapter or, while paging, only notifies the existing
 * one. Two lists are kept in step: wallpapers feeds the adapter and may hold null ad slots, while
 * loadedWallpapers holds only real items and is handed to the details screen.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisanex.phone.R;
import com.prisanex.phone.SearchWallActivity;
import com.prisanex.phone.WallPaperDetailsActivity;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.CategoryClickHelper;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.EndlessScrollListener;
import com.prisanex.utils.Preferences;
import com.prisanex.utils.RemoteApi;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.wallpaper.adapters.ColorAdapter;
import app.wallpaper.adapters.WallPaperAdapter;
import app.core.asynctask.LoadWallpaperTask;
import app.wallpapers.interfaces.FavoriteClickListener;
import app.wallpapers.interfaces.ItemClickCallback;
import app.core.interfaces.WallpaperListener;
import app.wallpaper.models.WallPaper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import okhttp3.RequestBody;

public class WallpaperListFragment extends Fragment {
    private DataRepository wallpaperCache;
    private RemoteApi wallpaperApi;
    /**
     * Backing list for the adapter. When a native ad type is enabled it also holds null entries
     * marking ad slots, so its indices differ from those of loadedWallpapers.
     */
    private ArrayList<WallPaper> wallpapers;
    /**
     * Real wallpapers only, in load order. It is copied into AppConfig.wallpapers for the details
     * screen, and its size is compared with the server's total count.
     */
    private ArrayList<WallPaper> loadedWallpapers;
    private WallPaperAdapter wallAdapter;
    private FloatingActionButton scrollFab;
    private RecyclerView wallList, colorList;
    private GridLayoutManager gridManager;
    private CircularProgressBar progressBar;
    private TextView emptyView;
    private RelativeLayout colorsLayout;
    private Button colorsGoButton;
    /**
     * page is the next page number to request; it starts at 1 and rises by one after each
     * non-empty batch. posType comes from the "pos" argument and picks the list kind.
     */
    private int page = 1, posType;
    /**
     * allLoaded stops further page requests. refreshing makes setupAdapter notify the existing
     * adapter instead of replacing it. loading blocks a second first load while one is in flight.
     */
    private Boolean allLoaded = false, refreshing = false, loading = false;
    /**
     * Selected colour ids, passed with every cache and remote query; empty until the colour row's
     * go button is pressed.
     */
    private String colorIds = "", wallType;
    private Preferences settings;
    private ColorAdapter colorAdapter;
    /**
     * Number of real items between ad slots. onCreateView replaces it with the configured interval
     * when a native ad type is on.
     */
    private int columnCount = 12;
    /**
     * Cleared by the first visible load so that later visibility changes don't reload the list.
     */
    Boolean needsLoad = true;


    /**
     * Instantiates a new Wallpaper list fragment.
     */
    public WallpaperListFragment() {
        // Required empty public constructor
    }

    /**
     * Fetches the next batch for posType and hands the result to setupAdapter. Callers set page,
     * refreshing and allLoaded first: page picks the remote page, and refreshing decides whether
     * the adapter is rebuilt or only notified.
     */
    private void loadWallpapers() {
        // The colour kind reads from the cache in one step, marks everything loaded and hides the
        // load-more footer, so it never pages.
        if (posType == 3) {
            wallpapers.addAll(wallpaperCache.getWallpapersByColor(
                    settings.getWallType(), colorIds, "30"));
            loadedWallpapers = new ArrayList<>(wallpapers);
            setupAdapter();
            allLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
            // Any exception from hideLoadMore is logged and ignored, so the rest of the load still
            // completes.
            try {
                wallAdapter.hideLoadMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (wallpaperApi.isNetworkAvailable()) {
            RequestBody apiCall = null;
            // The three remote kinds differ only in the action name; page, colour ids, wall type
            // and device identifier go in the same argument slots for each.
            if (posType == 0) {
                apiCall = wallpaperApi.buildRequest("get_latest", page, colorIds, wallType,
                        "",
                        "", "", "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(), "");
            } else if (posType == 1) {
                apiCall = wallpaperApi.buildRequest("get_wallpaper_most_viewed", page, colorIds,
                        wallType,
                        "", "", "", "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(), "");
            } else if (posType == 2) {
                apiCall = wallpaperApi.buildRequest("get_wallpaper_most_rated", page, colorIds,
                        wallType,
                        "", "", "", "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(), "");
            }
            new LoadWallpaperTask(new WallpaperListener() {
                @Override
                public void onResult(String success, String responseCode, String message,
                                 ArrayList<WallPaper>
                        newWallpapers,
                                 int totalWallpapers) {
                    // The result is dropped entirely once detached.
                    if (getActivity() != null) {
                        // A success of "1" with response code "-1" shows the API error dialog with
                        // the server message. Any other successful result is a batch, which may be
                        // empty.
                        if (success.equals("1")) {
                            if (responseCode.equals("-1")) {
                                wallpaperApi.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (newWallpapers.size() != 0) {
                                    // The batch is applied inside runOnUiThread, so the list and
                                    // adapter changes happen on the main thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // loadedWallpapers gets the whole batch first, so its
                                            // size already counts this batch when the placeholder
                                            // check below compares it with totalWallpapers.
                                            loadedWallpapers.addAll(
                                                    newWallpapers);
                                            for (int i = 0; i < newWallpapers.size(); i++) {
                                                // Each item is also stored in the cache under
                                                // "latest", which is the key the offline path reads
                                                // back.
                                                wallpaperCache.addWallpaper(newWallpapers.get(i),
                                                        "latest");
                                                wallpapers.add(newWallpapers.get(i));
                                                if (AppConfig.isNativeAdEnabled || AppConfig.isAltNativeAdEnabled) {
                                                    // insert a null placeholder after every columnCount items
                                                    int lastNull =
                                                            wallpapers.lastIndexOf(null);
                                                    // Counts the real items since the last null;
                                                    // lastIndexOf gives -1 when there is none, so
                                                    // counting starts at index 0. With columnCount 12,
                                                    // the 12th item gives size 12 and 12 - 0 = 12, so a
                                                    // null goes at index 12. Twelve items later the size
                                                    // is 25, 25 - 13 = 12, and another null follows.
                                                    if ((wallpapers.size() - (lastNull + 1)) % columnCount == 0) {
                                                        // No slot follows the final item of the whole list,
                                                        // that is, the last item of this batch once
                                                        // loadedWallpapers holds totalWallpapers items. With
                                                        // columnCount 12 and a total of 24, item 24 hits the
                                                        // count of 12 but gets no trailing null.
                                                        if ((newWallpapers.size() - 1 != i) || (loadedWallpapers.size() != totalWallpapers)) {
                                                            wallpapers.add(null);
                                                        }
                                                    }
                                                }
                                            }
                                            // The page advances only after a non-empty batch, so
                                            // an empty or failed response asks for the same page
                                            // next time.
                                            page = page + 1;
                                            // refreshing is true for load-more pages, so those
                                            // only notify the adapter; a first page builds a new
                                            // one.
                                            setupAdapter();
                                        }
                                    });
                                } else {
                                    // An empty batch means the server returned nothing more, so
                                    // paging stops.
                                    allLoaded = true;
                                    try {
                                        wallAdapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // A failed response keeps whatever is already shown and only refreshes
                            // the empty view.
                            updateEmptyState();
                        }
                        // Runs on every outcome while attached, including the error dialog
                        // and failure paths. It can run before the UI-thread runnable above has
                        // added the batch.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only a first load, with an empty list, shows the spinner. For the latest
                    // kind it also clears the cached "latest" entries so that the fresh pages
                    // replace them.
                    if (wallpapers.size() == 0) {
                        if (posType == 0)
                            wallpaperCache.clearWallpapers("latest");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiCall).execute();
        } else {
            // Offline, the list is replaced wholesale from the "latest" cache, with "views" or
            // "rate" passed for kinds 1 and 2. Paging then stops.
            if (posType == 0)
                wallpapers = wallpaperCache.getWallpapers("latest", "",
                        wallType,
                        colorIds);
            else if (posType == 1)
                wallpapers = wallpaperCache.getWallpapers("latest", "views",
                        wallType, colorIds);
            else if (posType == 2)
                wallpapers = wallpaperCache.getWallpapers("latest", "rate", wallType, colorIds);
            loadedWallpapers = new ArrayList<>(wallpapers);
            // A new adapter is built over the replaced list, also when a page load went offline.
            refreshing = false;
            setupAdapter();
            allLoaded = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * New instance wallpaper list fragment.
     *
     * @param pos the pos
     * @return the wallpaper list fragment
     */
    static WallpaperListFragment newInstance(int pos) {
        // The position is stored under "pos" and read back in onCreateView to set posType.
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupColors() {
        // The colour row appears only when the feature is on and colours are configured. Otherwise
        // the layout is hidden and colorIds stays as it is.
        if (AppConfig.isColorEnabled && AppConfig.colorList.size() > 0) {
            colorList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            colorList.setLayoutManager(layoutManager);
            colorList.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(getActivity(), AppConfig.colorList);
            colorList.setAdapter(colorAdapter);

            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing go restarts the list with the new selection. Both lists are emptied
                    // and the adapter is told before reloading, so stale rows vanish. Page state
                    // is reset except for the colour kind, which doesn't page.
                    colorIds = colorAdapter.getSelectedColorIds();
                    wallpapers.clear();
                    loadedWallpapers.clear();
                    if (wallAdapter != null) {
                        wallAdapter.notifyDataSetChanged();
                    }
                    if (posType != 3) {
                        page = 1;
                        refreshing = false;
                        allLoaded = false;
                    }
                    loadWallpapers();
                }
            });

            // Tapping a swatch only toggles its selection; nothing reloads until go is pressed.
            colorList.addOnItemTouchListener(new CategoryClickHelper(getActivity(), new CategoryClickHelper.ItemClickListener() {
                @Override
                public void onItemClick(View childView, int position) {
                    colorAdapter.toggleSelection(position);
                }
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty text instead of the grid when the adapter list is empty. It also hides the
     * spinner, so every caller ends any visible progress.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallList.setVisibility(View.GONE);
        } else {
            wallList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Starts the first load when the tab becomes visible. It expects onCreateView to have run,
        // since it uses the lists, settings and grid created there.
        if (isVisibleToUser && needsLoad && !loading) {
            // The colour row is set up once, so one tap toggles once and the swatches keep colorIds.
            if (colorAdapter == null)
                setupColors();
            loading = true;
            needsLoad = false;
            wallpapers.clear();
            loadedWallpapers.clear();
            if (wallAdapter != null)
                wallAdapter.notifyDataSetChanged();
            if (posType != 3) {
                page = 1;
                refreshing = false;
                allLoaded = false;
            }
            wallType = settings.getWallType();
            // Landscape wallpapers get two columns and others get three. The span lookup reads
            // this count for full-width rows.
            if (wallType.equals(getString(R.string.landscape)))
                gridManager.setSpanCount(2);
            else
                gridManager.setSpanCount(3);

            // Posting to a Handler runs the load on this thread's looper 500 ms later, after this
            // call has returned.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadWallpapers();
                }
            }, 500);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Setup adapter.
     */
    public void setupAdapter() {
        // A full rebuild wraps a new adapter in a fade-in animator set to animate only first
        // appearances, so items don't fade again when scrolled back into view.
        if (!refreshing) {
            wallAdapter = new WallPaperAdapter(getActivity(),
                    wallType, wallpapers, new FavoriteClickListener() {
                @Override
                public void onFavoriteClick(int position) {
                    // A favourite tap passes the adapter position to RemoteApi with an empty type.
                    wallpaperApi.handleItemClick(position, "");
                }
            });
            AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(wallAdapter);
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
            wallList.setAdapter(animationAdapter);
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The Query listener.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is handed over in the static AppConfig.searchQuery field rather than as an
            // intent extra. Returning true marks the submit as handled.
            AppConfig.searchQuery = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(intent);
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the inflated search item
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        // The native ad settings fix the placeholder interval before any load runs.
        if (AppConfig.isNativeAdEnabled)
            columnCount = AppConfig.nativeAdInterval;
        else if (AppConfig.isAltNativeAdEnabled)
            columnCount = AppConfig.altNativeAdInterval;

        settings = new Preferences(getActivity());
        colorsGoButton = (Button) view.findViewById(R.id.button_colors_go);
        colorList = (RecyclerView) view.findViewById(R.id.rv_wall_colors);
        gridManager = new GridLayoutManager(getActivity(), 3);

        if (getArguments() != null) {
            posType = getArguments().getInt("pos");
        }

        // Opening a wallpaper maps the adapter position, which counts ad slots, through
        // getOriginalPosition with loadedWallpapers. It also passes the current kind, page, wall
        // type and colour ids as extras.
        ItemClickCallback itemClickCallback = new ItemClickCallback() {
            @Override
            public void onItemClick(int p, String type) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", wallAdapter.getOriginalPosition(p, loadedWallpapers));
                intent.putExtra("pos_type", posType);
                intent.putExtra("page", page);
                intent.putExtra("wallType", wallType);
                intent.putExtra("color_ids", colorIds);
                // The shared static list is replaced with the null-free wallpapers before the
                // activity starts.
                AppConfig.wallpapers.clear();
                AppConfig.wallpapers.addAll(loadedWallpapers);
                startActivity(intent);
            }
        };
        wallpaperCache = new DataRepository(getActivity());
        // RemoteApi receives the item-click callback, and the adapter's favourite listener also
        // goes through this object.
        wallpaperApi = new RemoteApi(getActivity(), itemClickCallback);
        wallpapers = new ArrayList<>();
        loadedWallpapers = new ArrayList<>();
        scrollFab = (FloatingActionButton) view.findViewById(R.id.fab);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_wall);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_wall);
        colorsLayout = (RelativeLayout) view.findViewById(R.id.layout_colors);

        wallList = (RecyclerView) view.findViewById(R.id.rv_wall);
        wallList.setHasFixedSize(true);
        // Rows whose view type is 1000 or more, or that the adapter flags as full span, take the
        // whole row; others take one cell. The lookup reads wallAdapter, so an adapter must be set
        // before the grid lays out items.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (wallAdapter.getItemViewType(position) >= 1000 ||
                        wallAdapter.isFullSpanItem(position)) ?
                        gridManager.getSpanCount() : 1;
            }
        });
        wallList.setLayoutManager(gridManager);
        wallList.setNestedScrollingEnabled(false);
        // The listener's page number is ignored, and the fragment's own page field drives the
        // request. refreshing is set just before loading so that the batch is appended through the
        // current adapter.
        wallList.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                if (!allLoaded) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadWallpapers();
                        }
                    }, 1000);
                } else {
                    // Once everything is loaded, further scroll triggers only hide the footer.
                    wallAdapter.hideLoadMore();
                }
            }
        });

        wallList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll-to-top button appears once the first visible item is past position 6
                // and hides again near the top.
                if (gridManager.findFirstVisibleItemPosition() > 6) {
                    scrollFab.show();
                } else {
                    scrollFab.hide();
                }
            }
        });

        scrollFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallList.smoothScrollToPosition(0);
            }
        });

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Lets the adapter free its resources when the view goes away. The null check covers a
        // view destroyed before any load built an adapter.
        if (wallAdapter != null) {
            wallAdapter.release();
        }
        super.onDestroyView();
    }
}
