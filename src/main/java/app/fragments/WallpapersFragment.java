/*
 * Shows a paged three-column grid of GIF wallpapers from the "get_favorite_post" request, sent
 * with the device identifier and the "gif" type. The first page loads when the fragment is both
 * visible and added, or when its view is created after it became visible. Later pages load as the
 * endless scroll listener fires. Online, each page is appended to wallpapers and to
 * loadedWallpapers; when a native ad kind is on, wallpapers also gets null slots, and
 * loadedWallpapers, holding only real items, is what the detail screen receives. Offline, both
 * lists are replaced by stored favorites and paging stops. onDestroyView resets the paging state
 * so a new view starts again from page 1.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisanex.phone.GIFsDetailsActivity;
import com.prisanex.phone.R;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.EndlessScrollListener;
import com.prisanex.utils.RemoteApi;

import app.wallpapers.adapters.GifGridAdapter;
import app.wallpapers.tasks.WallpaperLoadTask;
import app.wallpapers.interfaces.FavoriteClickListener;
import app.wallpapers.interfaces.ItemClickCallback;
import app.wallpapers.interfaces.WallpaperLoadCallback;
import app.wallpapers.items.Wallpaper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class WallpapersFragment extends Fragment {
    private RecyclerView recyclerView;
    private GifGridAdapter wallpaperAdapter;
    private RemoteApi apiClient;
    /**
     * Rows the adapter shows, including null slots after every pageSize items when a native ad
     * kind is enabled.
     */
    private ArrayList<Wallpaper> wallpapers;
    /**
     * Only the wallpapers received, in order, without null slots; its size is compared with the
     * total count reported by the server.
     */
    private ArrayList<Wallpaper> loadedWallpapers;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * False makes showWallpapers build a new adapter; true only notifies the existing one, as for
     * later pages.
     */
    private Boolean refreshing = false;
    /**
     * Set once a load has been started for the current view, so repeated visible hints do not load
     * page 1 again.
     */
    private Boolean requested = false;
    /**
     * Remembers the last hint so onCreateView can start the load when the hint came before the
     * view.
     */
    private Boolean visibleToUser = false;
    /**
     * Page number sent with the request; it advances only after a page that has items.
     */
    private int currentPage = 1;
    private Boolean noMoreItems = false;
    private GridLayoutManager layoutManager;
    private FloatingActionButton scrollTopButton;
    /**
     * The default of 12 is overwritten from AppConfig in onCreateView when a native ad kind is
     * set.
     */
    private int pageSize = 12;
    private RelativeLayout colorsLayout;
    private DataRepository storage;

    /**
     * Each call fetches currentPage once online; offline it shows the stored favorites instead.
     */
    private void loadWallpapers() {
        if (apiClient.isNetworkAvailable()) {
            new WallpaperLoadTask(new WallpaperLoadCallback() {
                @Override
                public void onStart() {
                    // The spinner is shown only while the grid is empty; later pages rely on the
                    // adapter's loading row.
                    if (wallpapers.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String userStatus, String message, ArrayList<Wallpaper> items, int wallpapersCount) {
                    // The result may arrive after the fragment is detached, in which case nothing
                    // is touched.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            if (userStatus.equals("-1")) {
                                apiClient.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                // An empty page means the end of the list; a page with items is
                                // appended.
                                if (items.size() != 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        wallpapers.add(items.get(i));

                                        // a null entry is inserted after every pageSize items
                                        if (AppConfig.isNativeAdEnabled || AppConfig.isAltNativeAdEnabled) {
                                            // Counts the real items since the last null slot and
                                            // adds a slot when that count reaches a multiple of
                                            // pageSize, except after the very last wallpaper.
                                            int lastNullIndex = wallpapers.lastIndexOf(null);
                                            int itemsDiff = wallpapers.size() - (lastNullIndex + 1);
                                            int remainder = itemsDiff % pageSize;
                                            // loadedWallpapers is extended only after this loop,
                                            // so the current page is added to the count compared
                                            // here.
                                            boolean isLastItem = items.size() - 1 == i && loadedWallpapers.size() + items.size() == wallpapersCount;
                                            boolean needsIndicator = remainder == 0 && !isLastItem;

                                            if (needsIndicator) {
                                                wallpapers.add(null);
                                            }
                                        }
                                    }

                                    loadedWallpapers.addAll(items);
                                    // Advances the page only after items arrived, so an empty or
                                    // failed page is asked for again on the next load.
                                    currentPage++;

                                    showWallpapers();
                                } else {
                                    // Stops further page requests; the endless listener then only
                                    // removes the loading row.
                                    noMoreItems = true;
                                    
                                    // The try also covers the case where no adapter exists yet, as
                                    // when the first page comes back empty.
                                    try {
                                        wallpaperAdapter.removeLoadingItem();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // A result other than "1" leaves the lists as they are and only
                            // updates the empty text.
                            updateEmptyState();
                        }

                        // Hidden after every result while attached, whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, apiClient.buildRequest("get_favorite_post", currentPage, "", "", "", "", "", "", "", "", "", "", AppConfig.AppPreferences.getDeviceIdentifier(), "gif")).execute();
        } else {
            wallpapers = storage.getFavorites();
            // loadedWallpapers becomes a separate copy holding the same favorites, so tapped
            // positions still resolve.
            loadedWallpapers = new ArrayList<>(wallpapers);
            // A new adapter is built over the replaced list, also when a page load went offline.
            refreshing = false;
            showWallpapers();
            
            // Offline favorites come as one list, so the endless listener stops asking for pages.
            noMoreItems = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the checks so onCreateView can act on a hint that came too early.
        visibleToUser = isVisibleToUser;

        // The load needs the fragment attached; a hint that comes before that is picked up later
        // in onCreateView through visibleToUser.
        if (isVisibleToUser &&
                isAdded()) {
            if (!requested) {
                loadWallpapers();
                requested = true;
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * On the first load it builds the adapter with the animation wrapper; on later pages it only
     * notifies the adapter already set, so rows already shown are not animated again.
     */
    public void showWallpapers() {
        if (!refreshing) {
            wallpaperAdapter = new GifGridAdapter(getActivity(), wallpapers, new FavoriteClickListener() 
            {
                @Override
                public void onFavoriteClick(int position) 
                {
                    // The favorite tap is passed on as a plain item click with the adapter
                    // position.
                    apiClient.handleItemClick(position, "");
                     
                }
            });

            AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(wallpaperAdapter);

            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));

            recyclerView.setAdapter(animationAdapter);
            
            updateEmptyState();
        } else {
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // Null slots follow the interval of whichever ad kind is enabled, with the first one
        // checked taking precedence.
        if (AppConfig.isNativeAdEnabled) {
            pageSize = AppConfig.nativeAdInterval;
        } else if (AppConfig.isAltNativeAdEnabled) {
            pageSize = AppConfig.altNativeAdInterval;
        }

        ItemClickCallback clickCallback = new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The adapter converts the grid position into an index in loadedWallpapers, and
                // that index is passed to the detail screen.
                int wallIndex = wallpaperAdapter.getWallpaperIndex(position, loadedWallpapers);
                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", wallIndex);

                // The detail screen gets every loaded wallpaper through the shared static list,
                // replacing any earlier selection.
                AppConfig.selectedWallpapers.clear();
                AppConfig.selectedWallpapers.addAll(loadedWallpapers);

                startActivity(intent);
            }
        };

        storage = new DataRepository(getActivity());
        apiClient = new RemoteApi(getActivity(), clickCallback);
        wallpapers = new ArrayList<>();
        loadedWallpapers = new ArrayList<>();

        colorsLayout = (RelativeLayout) view.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);
        
        progressBar = (ProgressBar) view.findViewById(R.id.pb_wall);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_wall);
        scrollTopButton = (FloatingActionButton) view.findViewById(R.id.fab);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_wall);
        // The grid's own size does not change with its contents, so layout is not redone for each
        // update.
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the current adapter, so it relies on the adapter being set before the grid
                // lays out any rows.
                boolean isHeader = wallpaperAdapter.getItemViewType(position) < 1000;
                boolean isLoading = wallpaperAdapter.isLoadingItem(position);
                
                // ordinary items take one column, everything else the full row
                return isHeader && !isLoading ? 1 : layoutManager.getSpanCount();
            }
        });
        
        recyclerView.setLayoutManager(layoutManager);

        // Each time the listener asks for more, the next page is fetched after a 500 ms delay with
        // refreshing set, so the rows are appended instead of a new adapter being built.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreItems) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadWallpapers();
                        }
                    }, 500);
                } else {
                    // No more pages, so the loading row is taken out.
                    wallpaperAdapter.removeLoadingItem();
                }
            }
        });
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The scroll-to-top button appears once the first visible position passes 6, for
                // example at position 7, the first tile of the third row in three columns, and
                // hides again near the top.
                int threshold = 6;
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                if (firstVisible > threshold) {
                    scrollTopButton.show();
                } else {
                    scrollTopButton.hide();
                }
            }
        });

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls smoothly back to the first position; the button then hides through the
                // listener above.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // Starts the first load when the visible hint came before this view existed.
        if (visibleToUser &&
               !requested) 
        {
            loadWallpapers();
            requested = true;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (wallpaperAdapter != null) 
        {
            // Releases the adapter's resources before the view goes away.
            wallpaperAdapter.release();
        }
        // A view made again (a pager re-attaching this fragment) starts over with new lists, so
        // it loads from the first page.
        requested = false;
        refreshing = false;
        currentPage = 1;
        noMoreItems = false;

        super.onDestroyView();
    }
}
