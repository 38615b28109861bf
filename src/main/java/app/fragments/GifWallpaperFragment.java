/*
 * Shows one tab of GIF wallpapers in a three-column grid, loading them page by page from a remote
 * API, or from the local repository when no network is available. onCreateView builds the views,
 * the grid's span rules and the scroll listeners. loadData starts once the tab is visible, and
 * dataRequested keeps setUserVisibleHint and onCreateView from both starting it. Each page is
 * added to items, which also holds null slots, and to loadedItems, which holds only wallpapers.
 * Tapping a cell maps its grid position back into loadedItems and passes that list to the details
 * screen through shared static state.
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

import okhttp3.RequestBody;

public class GifWallpaperFragment extends Fragment {
    private RecyclerView recyclerView;
    private GifGridAdapter adapter;
    private GridLayoutManager layoutManager;
    private FloatingActionButton fab;
    /**
     * items backs the adapter and mixes wallpapers with null slots, while loadedItems holds only
     * wallpapers and is used for the totalCount check and the details screen.
     */
    private ArrayList<Wallpaper> items, loadedItems;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * loadingMore picks between notifying and rebuilding in refreshAdapter, dataRequested limits
     * the first load to one call, and visibleToUser keeps the hint until the view exists.
     */
    private Boolean loadingMore = false, dataRequested = false, visibleToUser = false;
    private Boolean reachedEnd = false;
    private RelativeLayout colorsLayout;
    /**
     * page is the next page to request and advances only after a non-empty batch; pageSize keeps
     * 12 unless a native ad interval replaces it; tabType comes from the "pos" argument.
     */
    private int page = 1, pageSize = 12, tabType;
    private DataRepository dbHelper;
    private RemoteApi apiClient;

    private void loadData() {
        if (apiClient.isNetworkAvailable()) {
            RequestBody loadRequest = null;
            // tabType 0, 1 and 2 select the latest, most viewed and most rated actions, each
            // sending the current page and the device identifier.
            if (tabType == 0) {
                loadRequest = apiClient.buildRequest("get_latest_gif",
                        page, "", "", "", "", "", "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(), "");
            } else if (tabType == 1) {
                loadRequest = apiClient.buildRequest("get_gif_wallpaper_most_viewed",
                        page, "", "", "", "", "", "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(), "");
            } else if (tabType == 2) {
                loadRequest = apiClient.buildRequest("get_gif_wallpaper_most_rated",
                        page, "", "", "", "", "", "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(), "");
            }
            new WallpaperLoadTask(new WallpaperLoadCallback() {
                @Override
                public void onStart() {
                    // The spinner appears only while the list is still empty, so later pages rely
                    // on the adapter's loading row instead.
                    if (items.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String userStatus, String message, ArrayList<Wallpaper> gifs, int totalCount) {
                    // The task reports back later, when the fragment may already be detached, and
                    // getString needs an attached activity.
                    if (getActivity() != null) {
                        // Any status other than "1" only refreshes the empty state, keeping what
                        // was already loaded.
                        if (status.equals("1")) {
                            if (userStatus.equals("-1")) {
                                // A user status of -1 shows the error and adds nothing.
                                apiClient.showError(getString(R.string.error_unauth_access), message);
                            } else if (gifs.size() != 0) {
                                for (int i = 0; i < gifs.size(); i++) {
                                    items.add(gifs.get(i));
                                    if (AppConfig.isNativeAdEnabled || AppConfig.isAltNativeAdEnabled) {
                                        // a null entry reserves a full-width slot after every pageSize items
                                        int lastNull = items.lastIndexOf(null);
                                        // With pageSize 12 and no null yet, lastIndexOf returns
                                        // -1, so nextSize equals the size and a null goes in after
                                        // the 12th gif at index 12; after the 24th gif, lastNull
                                        // is 12, the size is 25, and nextSize is 12 again.
                                        int nextSize = items.size() - (lastNull + 1);
                                        if (nextSize % pageSize == 0) {
                                            // No slot is added after the final item of the final
                                            // batch. loadedItems is only extended after this loop,
                                            // so the current batch is added to its count here.
                                            if (!(gifs.size() - 1 == i && loadedItems.size() + gifs.size() == totalCount)) {
                                                items.add(null);
                                            }
                                        }
                                    }
                                }
                                loadedItems.addAll(gifs);
                                page++;
                                refreshAdapter();
                            } else {
                                // Each tab keeps its own end of list.
                                reachedEnd = true;
                                // An empty batch means the server has no more pages, so the
                                // loading row at the bottom is dropped.
                                adapter.removeLoadingItem();
                                updateEmptyState();
                            }
                        } else {
                            updateEmptyState();
                        }
                        // The spinner is hidden after every result handled while the activity is
                        // present, whether it succeeded or not.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, loadRequest).execute();
        } else {
            // Offline, the stored gifs replace the list with no null slots between them, and
            // loadedItems becomes a copy holding the same entries.
            items = dbHelper.getGifs();
            loadedItems = new ArrayList<>(items);
            // A new adapter is built over the replaced list, also when a page load went offline.
            loadingMore = false;
            refreshAdapter();
            // Marking the end makes later scroll events drop the loading row instead of trying
            // another request.
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null slots count toward the size, but they only exist when wallpapers were added.
     */
    private void updateEmptyState() {
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        // Loads only when the tab is shown, attached and not yet requested; otherwise onCreateView
        // checks visibleToUser and starts the load itself.
        if (isVisibleToUser && isAdded() && !dataRequested) {
            loadData();
            dataRequested = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshAdapter() {
        // loadingMore is set only by the scroll listener and cleared only on the offline path, so
        // once paging has started, results notify the current adapter over the same items list.
        if (!loadingMore) {
            adapter = new GifGridAdapter(getActivity(), items, new FavoriteClickListener() {
                @Override
                public void onFavoriteClick(int position) {
                    apiClient.handleItemClick(position, "");
                }
            });
            AnimationAdapter anim = new AlphaInAnimationAdapter(adapter);
            // Only the first appearance of each cell fades in, so scrolling back does not replay
            // the animation.
            anim.setFirstOnly(true);
            anim.setDuration(500);
            anim.setInterpolator(new OvershootInterpolator(0.9f));
            recyclerView.setAdapter(anim);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        // pageSize follows the interval of whichever native ad type is enabled, checking the first
        // type before the alternative; if neither is enabled it stays 12.
        if (AppConfig.isNativeAdEnabled) {
            pageSize = AppConfig.nativeAdInterval;
        } else if (AppConfig.isAltNativeAdEnabled) {
            pageSize = AppConfig.altNativeAdInterval;
        }
        Bundle extras = getArguments();
        // The bundle is expected to come from newInstance, which stores the tab index under "pos".
        tabType = extras.getInt("pos");
        ItemClickCallback callback = new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String tag) {
                // The grid position counts null slots, so the adapter converts it to the matching
                // index in loadedItems, which the details screen receives.
                int newPos = adapter.getWallpaperIndex(position, loadedItems);
                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", newPos);
                // selectedWallpapers is shared static state, refilled with this tab's wallpapers just
                // before the details screen starts.
                AppConfig.selectedWallpapers.clear();
                AppConfig.selectedWallpapers.addAll(loadedItems);
                startActivity(intent);
            }
        };
        dbHelper = new DataRepository(getActivity());
        apiClient = new RemoteApi(getActivity(), callback);
        items = new ArrayList<>();
        loadedItems = new ArrayList<>();
        colorsLayout = (RelativeLayout) view.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_wall);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_wall);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Cells whose view type is below 1000 and that are not the loading row take one of
                // the three columns; every other cell fills the whole row.
                boolean isSingleCell = adapter.getItemViewType(position) < 1000 && !adapter.isLoadingItem(position);
                return isSingleCell ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The scroll listener's own page argument is ignored; loadData sends the
                // fragment's page field after a 500 ms delay.
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadData();
                        }
                    }, 500);
                } else {
                    adapter.removeLoadingItem();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // The button appears once the first visible position passes 6 and scrolls the grid
                // back to the top when tapped.
                if (firstVisiblePosition > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        if (visibleToUser && !dataRequested) {
            loadData();
            dataRequested = true;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The adapter exists only after the first refresh, hence the null check before
            // releasing it with the view.
            adapter.release();
        }
        super.onDestroyView();
    }

    /**
     * The index stored under "pos" becomes tabType in onCreateView and selects which list this tab
     * requests.
     */
    static GifWallpaperFragment newInstance(int position) {
        GifWallpaperFragment f = new GifWallpaperFragment();
        Bundle b = new Bundle();
        b.putInt("pos", position);
        f.setArguments(b);
        return f;
    }
}
