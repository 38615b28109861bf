/*
 * Builds the home screen of a wallpaper browser: a featured pager, horizontal rows of recent,
 * latest and popular wallpapers, and a row of categories. onCreateView binds the views and picks
 * the wall type from which of portrait, landscape and square AppConfig enables. It then sizes the
 * layout with adjustLayoutSizes and fills it with loadData. loadData takes data from a
 * HomeLoadTask when the network is up, or from DataRepository when it is not, and both paths end
 * in setupAdapters, which attaches the adapters, calls updateVisibility and may schedule a
 * showcase hint. Row taps reach RemoteApi.handleItemClick with a row key, and the floating button
 * cycles the wall type before sizing and loading again.
 */
package app.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.prisanex.phone.MainActivity;
import com.prisanex.phone.R;
import com.prisanex.phone.SearchWallActivity;
import com.prisanex.phone.WallPaperDetailsActivity;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.CategoryClickHelper;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.Preferences;
import com.prisanex.utils.RemoteApi;

import app.wallpapers.adapters.CategoryAdapter;
import app.wallpaper.adapters.WallPaperAdapter;
import app.core.interfaces.ActionCallback;
import app.wallpapers.interfaces.FavoriteClickListener;
import app.wallpapers.interfaces.ItemClickCallback;
import app.wallpaper.callbacks.LoadCallback;
import app.wallpapers.items.Category;
import app.wallpaper.models.Tag;
import app.wallpaper.models.WallPaper;
import app.core.asynctask.FavoriteTask;
import app.wallpaper.tasks.HomeLoadTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

/**
 * Keeps one list per row as fields shared by the loaders, the adapters and the click callback. The
 * online path clears and refills these lists in place, while the offline path replaces them with
 * new lists from DataRepository.
 */
public class HomeFragment extends Fragment {

    /**
     * The three row adapters are rebuilt on every setupAdapters call, so they always wrap
     * whichever list objects the fields hold at that moment.
     */
    private WallPaperAdapter recentAdapter;
    private WallPaperAdapter latestAdapter;
    private WallPaperAdapter popularAdapter;
    private EnchantedViewPager featuredPager;
    private LinearLayout llMainHome;
    private RecyclerView recentRecycler, latestRecycler, popularRecycler;
    private LinearLayout llRecent, llPopular, llLatest;
    private View viewRecent, viewPopular, viewLatest;
    private Button buttonRecentAll, buttonLatestAll, buttonPopularAll;
    private RecyclerView catRecycler;
    private LinearLayout llCat;
    private Button buttonCatAll;
    private CategoryAdapter catAdapter;
    /**
     * Positions passed to the "cat" action index into this list, so it must still match the
     * category row when a tap arrives.
     */
    private ArrayList<Category> categoryList;
    private DataRepository dataRepository;
    private CircularProgressBar pb;
    private RemoteApi wallpaperActions;
    /**
     * Backs the featured pager. HomePagerAdapter reads this field on each call rather than keeping
     * its own copy.
     */
    private ArrayList<WallPaper> featuredList;
    private ArrayList<WallPaper> recentList;
    private ArrayList<WallPaper> latestList;
    private ArrayList<WallPaper> popularList;
    private FloatingActionButton fabWallType;
    /**
     * Holds the current wall type. Nearly every method reads it to size views, build requests and
     * pick icons.
     */
    private Preferences wallTypeStore;
    /**
     * Created once, on the first setupAdapters call. Later loads only notify it.
     */
    private HomePagerAdapter featuredPagerAdapter;
    /**
     * The most recently built showcase, or null if none has been built. dismissShowcase hides it
     * before any navigation or toggle.
     */
    private ShowcaseView showcaseView;
    // true when only one wall type is offered; the type toggle and its showcase are then skipped
    private Boolean showcaseEnabled = false;

    /**
     * Sets the featured pager height and the size of the three row side views from the wall type.
     * For a 1080 px wide screen, portrait gives 1080 * 0.55 = 594 px and landscape gives 1080 *
     * 0.30 = 324 px. Square uses the screen height instead, so 1920 - 200 = 1720 px. Any type that
     * matches none of the three string resources falls into the last branch and is sized like
     * portrait.
     */
    private void adjustLayoutSizes() {

        int catItemWidth = 0;
        int cardHeight = 0;
        LinearLayout.LayoutParams params;
        Resources r = getResources();

        // Compares against string resources, while the switches elsewhere in this class use
        // literal type names.
        if (wallTypeStore.getWallType().equals(getString(R.string.portrait))) {
            double wallHeight = wallpaperActions.getScreenWidth() * 0.55;
            cardHeight = (int) wallHeight;
            // Converts 230 dp to pixels at the device density. At a density of 2.75 that is 632.5,
            // which truncates to 632 px.
            catItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    cardHeight
            );
        } else if (wallTypeStore.getWallType().equals(getString(R.string.landscape))) {
            double wallHeight = wallpaperActions.getScreenWidth() * 0.30;
            cardHeight = (int) wallHeight;
            catItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    cardHeight
            );
        } else if (wallTypeStore.getWallType().equals(getString(R.string.square))) {
            int ss = wallpaperActions.getScreenHeight();
            // Subtracts a fixed 200 px from the screen height. This is a raw pixel value, not dp.
            cardHeight = ss - 200;
            catItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    cardHeight
            );
        } else {
            double wallHeight = wallpaperActions.getScreenWidth() * 0.55;
            cardHeight = (int) wallHeight;
            catItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    cardHeight
            );
        }

        // These margins are raw pixels, 50 px above and below the pager, and do not scale with
        // density.
        params.setMargins(0, 50, 0, 50);
        featuredPager.setLayoutParams(params);

        // The side views get a width of 90 px and a height equal to catItemWidth, pinned to the
        // right and end edges. These views must sit inside a RelativeLayout for the params to
        // apply.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(90, catItemWidth);
        viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        viewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        viewPopular.setLayoutParams(viewParams);
        viewLatest.setLayoutParams(viewParams);
        viewRecent.setLayoutParams(viewParams);
    }

    /**
     * The online branch runs asynchronously through callbacks, while the offline branch fills the
     * rows synchronously before returning.
     */
    private void loadData() {

        if (wallpaperActions.isNetworkAvailable()) {
            // onStart empties every row and shows the progress bar, so the rows never mix an old
            // load with the new one.
            HomeLoadTask hLt = new HomeLoadTask(getActivity(), new LoadCallback() {
                @Override
                public void onStart() {
                    // AppConfig.tags is a shared static list. It is cleared here and refilled only
                    // in onLoaded.
                    AppConfig.tags.clear();
                    featuredList.clear();
                    recentList.clear();
                    latestList.clear();
                    popularList.clear();
                    categoryList.clear();
                    // Notifying after the clear keeps the pager's count in step with the now empty
                    // featuredList, so no page asks for an index that no longer exists.
                    if (featuredPagerAdapter != null) {
                        featuredPagerAdapter.notifyDataSetChanged();
                    }
                    // The whole home layout stays hidden until updateVisibility shows it again.
                    llMainHome.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String result, ArrayList<WallPaper> featured, ArrayList<WallPaper> latest,
                                     ArrayList<WallPaper> popular, ArrayList<WallPaper> recent,
                                     ArrayList<Category> cats, ArrayList<Tag> tags) {
                    // Results are applied only while attached. Otherwise the lists stay
                    // empty from onStart and the progress bar stays shown.
                    if (getActivity() != null) {
                        featuredList.addAll(featured);
                        latestList.addAll(latest);
                        popularList.addAll(popular);
                        recentList.addAll(recent);
                        categoryList.addAll(cats);
                        AppConfig.tags.addAll(tags);
                        setupAdapters();
                    }
                }
            }, wallpaperActions.buildRequest(
                    "get_home",
                    0,
                    dataRepository.getHomeData(wallTypeStore.getWallType(), ""),
                    wallTypeStore.getWallType(),
                    "", "", "", "", "", "", "", "",
                    AppConfig.AppPreferences.getDeviceIdentifier(),
                    ""
            ));
            // Starts the request. Results reach onLoaded later, and setupAdapters runs only from
            // there.
            hLt.execute();
        } else {
            // Offline, new list objects replace the fields. That is why setupAdapters builds fresh
            // adapters, and why the pager adapter reads featuredList through the field.
            recentList = dataRepository.getRecentWallpapers(wallTypeStore.getWallType(), "", "10");
            featuredList = dataRepository.getWallpapers("featured", "", wallTypeStore.getWallType(), "");
            latestList = dataRepository.getWallpapers("latest", "", wallTypeStore.getWallType(), "");
            // Popular uses the same "latest" query as the row above, with "views" passed as the
            // second argument.
            popularList = dataRepository.getWallpapers("latest", "views", wallTypeStore.getWallType(), "");
            categoryList = dataRepository.getCategories();
            // Unlike the online path, nothing here checks that the fragment is attached before the
            // views are updated.
            setupAdapters();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps menu_search from being added twice when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar only if there is room, and its action view collapses
        // back into the icon.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Attaches the listener defined below, so only a submitted query opens search.
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hands a submitted query to SearchWallActivity.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String text) {
            // Returning false here leaves text changes unhandled. Only a submit starts a search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String text) {
            // The query travels through the static AppConfig.searchQuery, not an Intent extra.
            AppConfig.searchQuery = text;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(i);
            // Returning true marks the submit as handled by this listener.
            return true;
        }
    };

    /**
     * Hides the showcase only if one exists and is showing. Any exception is printed and
     * swallowed, so the tap handler that called this method still runs.
     */
    private void dismissShowcase() {
        try {
            if (showcaseView != null && showcaseView.isShowing()) {
                showcaseView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes featuredList when the like is sent; the reply marks that same wallpaper,
     * even if the list has been reloaded meanwhile.
     */
    private void toggleFavorite(int position, RelativeLayout rl) {
        // The item is read before the request is built. A position past the end throws here, and
        // the like listeners catch and print that exception.
        final WallPaper liked = featuredList.get(position);

        // A logged-out user gets the login prompt, and a logged-in user without network gets a
        // toast. In both cases no request is sent.
        if (AppConfig.loggedIn) {
            if (wallpaperActions.isNetworkAvailable()) {
                FavoriteTask fLt = new FavoriteTask(new ActionCallback() {
                    @Override
                    public void onResult(String result, String type, String message) {

                        // The list is changed only when result is "1". A type of "1" marks the
                        // item as a favourite and any other type unmarks it. The message shown comes
                        // from the reply.
                        if (result.equals("1")) {
                            if (type.equals("1")) {
                                liked.setFavorite(true);
                            } else {
                                liked.setFavorite(false);
                            }
                            // The snackbar is anchored to the page's RelativeLayout that was
                            // passed in, so it appears over the featured page.
                            wallpaperActions.showSnackbar(rl, message);
                        }

                    }

                    // Nothing is shown while the request runs.
                    @Override
                    public void onStart() {
                    }
                }, wallpaperActions.buildRequest(
                        "favorite_post",
                        0,
                        featuredList.get(position).getId(),
                        "", "", "", "",
                        "", "", "", "", "",
                        AppConfig.AppPreferences.getDeviceIdentifier(),
                        "wallpaper"
                ));
                fLt.execute();
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            }

        } else {
            wallpaperActions.showLoginRequired();
        }

    }

    /**
     * Binds every row and the pager to the current lists, then shows or hides each section and may
     * schedule the wall type hint.
     */
    private void setupAdapters() {

        // Each row gets a fresh adapter over the current list. The keys passed to openWallpaper
        // must match the cases of the ItemClickCallback set in onCreateView.
        recentAdapter = new WallPaperAdapter(getActivity(), wallTypeStore.getWallType(), recentList, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position) {
                // Row taps go to handleItemClick with the "recent" key, so they open the details
                // view at that position.
                wallpaperActions.handleItemClick(position, "recent");
            }
        });
        // Wraps the row adapter in a scale-in animation. First-only plays it once per item rather
        // than each time an item scrolls back into view. Each animation lasts 500 ms with an
        // overshoot tension of 0.9.
        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(recentAdapter);
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recentRecycler.setAdapter(animationAdapter);

        latestAdapter = new WallPaperAdapter(getActivity(), wallTypeStore.getWallType(), latestList, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position) {
                wallpaperActions.handleItemClick(position, "latest");
            }
        });
        AnimationAdapter animationAdapter2 = new ScaleInAnimationAdapter(latestAdapter);
        animationAdapter2.setFirstOnly(true);
        animationAdapter2.setDuration(500);
        animationAdapter2.setInterpolator(new OvershootInterpolator(.9f));
        latestRecycler.setAdapter(animationAdapter2);

        popularAdapter = new WallPaperAdapter(getActivity(), wallTypeStore.getWallType(), popularList, new FavoriteClickListener() {
            @Override
            public void onFavoriteClick(int position) {
                wallpaperActions.handleItemClick(position, "popular");
            }
        });
        AnimationAdapter animationAdapter3 = new ScaleInAnimationAdapter(popularAdapter);
        animationAdapter3.setFirstOnly(true);
        animationAdapter3.setDuration(500);
        animationAdapter3.setInterpolator(new OvershootInterpolator(.9f));
        popularRecycler.setAdapter(animationAdapter3);

        // The category adapter gets no listener. Taps on categories come from the
        // CategoryClickHelper touch listener added in onCreateView.
        catAdapter = new CategoryAdapter(getActivity(), categoryList);
        AnimationAdapter animationAdapter4 = new ScaleInAnimationAdapter(catAdapter);
        animationAdapter4.setFirstOnly(true);
        animationAdapter4.setDuration(500);
        animationAdapter4.setInterpolator(new OvershootInterpolator(.9f));
        catRecycler.setAdapter(animationAdapter4);

        // The first load creates and attaches the pager adapter. Later loads notify it and jump
        // back to the first page, so the pager does not stay on an index taken from the old list.
        if (featuredPagerAdapter == null) {
            featuredPagerAdapter = new HomePagerAdapter();
            featuredPagerAdapter.q();
            featuredPager.setAdapter(featuredPagerAdapter);
        } else {
            featuredPagerAdapter.notifyDataSetChanged();
            featuredPager.setCurrentItem(0);
        }

        // Shows the home layout only after all adapters are attached.
        updateVisibility();

        // Runs only when more than one wall type is enabled, which is when the toggle button is
        // visible to point at.
        if (!showcaseEnabled) {
            final Handler handler = new Handler();
            // Waits 2000 ms so the layout and the button are on screen before the showcase
            // measures its target.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowcaseView.Builder sv;
                    // Switches on the literal type names. A type that matches none of them builds
                    // no showcase.
                    switch (wallTypeStore.getWallType()) {

                        case "Portrait":

                            // The text names the type the toggle would switch to next, in the same
                            // order as the button's click handler. From Portrait that is Landscape
                            // if enabled, otherwise Square.
                            String ptCPortrait = "";
                            if (AppConfig.isLandscape) {
                                ptCPortrait = getString(R.string.click_chage_landscape);
                            } else if (AppConfig.isSquare) {
                                ptCPortrait = getString(R.string.click_chage_square);
                            }

                            sv = new ShowcaseView.Builder(getActivity());
                            sv.withMaterialShowcase();
                            sv.setStyle(R.style.CustomShowcaseTheme);
                            sv.setTarget(new ViewTarget(fabWallType));
                            sv.setContentTitle(getString(R.string.toggle_wall_type));
                            sv.setContentText(ptCPortrait);
                            sv.hideOnTouchOutside();
                            // Each wall type uses its own single-shot id (111, 222 or 333), so the
                            // hint for one type does not stop the hint for another type from
                            // showing once.
                            sv.singleShot(111);
                            showcaseView = sv.build();
                            // The hint has no button and is closed by touching outside it, or by
                            // dismissShowcase.
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);

                            break;
                        case "Landscape":

                            // From Landscape the toggle goes to Square first, then to Portrait.
                            String ptCLandscape = "";
                            if (AppConfig.isSquare) {
                                ptCLandscape = getString(R.string.click_chage_square);
                            } else if (AppConfig.isPortrait) {
                                ptCLandscape = getString(R.string.click_chage_portrait);
                            }

                            sv = new ShowcaseView.Builder(getActivity());
                            sv.withMaterialShowcase();
                            sv.setStyle(R.style.CustomShowcaseTheme);
                            sv.setTarget(new ViewTarget(fabWallType));
                            sv.setContentTitle(getString(R.string.toggle_wall_type));
                            sv.setContentText(ptCLandscape);
                            sv.hideOnTouchOutside();
                            // 111 * 2 = 222 is the single-shot id for the landscape hint.
                            sv.singleShot((111 * 2));
                            showcaseView = sv.build();
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);

                            break;
                        case "Square":

                            // From Square the toggle goes to Portrait first, then to Landscape.
                            String ptCSquare = "";
                            if (AppConfig.isPortrait) {
                                ptCSquare = getString(R.string.click_chage_portrait);
                            } else if (AppConfig.isLandscape) {
                                ptCSquare = getString(R.string.click_chage_landscape);
                            }

                            sv = new ShowcaseView.Builder(getActivity());
                            sv.withMaterialShowcase();
                            sv.setStyle(R.style.CustomShowcaseTheme);
                            sv.setTarget(new ViewTarget(fabWallType));
                            sv.setContentTitle(getString(R.string.toggle_wall_type));
                            sv.setContentText(ptCSquare);
                            sv.hideOnTouchOutside();
                            // 111 * 3 = 333 is the single-shot id for the square hint.
                            sv.singleShot((111 * 3));
                            showcaseView = sv.build();
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                    }

                }
            }, 2000L);
        }
    }

    /**
     * Also hides the progress bar, so this method ends the loading state on both load paths.
     */
    private void updateVisibility() {
        llMainHome.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);

        // The recent row needs at least two wallpapers to show. With one it stays hidden, while
        // latest, popular, categories and featured show with a single item.
        if (recentList.size() < 2) {
            llRecent.setVisibility(View.GONE);
        } else {
            llRecent.setVisibility(View.VISIBLE);
        }

        if (latestList.size() == 0) {
            llLatest.setVisibility(View.GONE);
        } else {
            llLatest.setVisibility(View.VISIBLE);
        }

        if (popularList.size() == 0) {
            llPopular.setVisibility(View.GONE);
        } else {
            llPopular.setVisibility(View.VISIBLE);
        }

        if (categoryList.size() == 0) {
            llCat.setVisibility(View.GONE);
        } else {
            llCat.setVisibility(View.VISIBLE);
        }

        if (featuredList.size() == 0) {
            featuredPager.setVisibility(View.GONE);
        } else {
            featuredPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A type that matches none of the cases leaves the current icon unchanged.
     */
    private void updateWallTypeIcon() {
        switch (wallTypeStore.getWallType()) {
            case "Portrait":
                fabWallType.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Landscape":
                fabWallType.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
            case "Square":
                fabWallType.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
        }
    }

    /**
     * The order of steps matters here. The helpers and the lists are created first, the views are
     * bound next, and adjustLayoutSizes and loadData run last, because they need all of these.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        dataRepository = new DataRepository(getActivity());
        // The repository is initialised before loadData or the request builder reads from it.
        dataRepository.init();
        wallTypeStore = new Preferences(getActivity());

        // Receives a position and an action key. Each wallpaper case copies the whole row into
        // AppConfig.wallpapers and opens the details view at that position.
        wallpaperActions = new RemoteApi(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String action) {
                Intent i;
                // Any visible hint is closed before leaving the screen.
                dismissShowcase();
                switch (action) {
                    case "latest":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        // The shared list is cleared first, so the details view sees only the
                        // tapped row. The "pos" extra indexes into this list.
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(latestList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "featured":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(featuredList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "popular":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(popularList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "recent":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(recentList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    // Opens the tapped category as a CategoryWallpapersFragment over the parent
                    // fragment, adds a back stack entry named after the category and sets that
                    // name as the title. The host must be MainActivity, or the title cast fails.
                    case "cat":
                        Fragment catF = new CategoryWallpapersFragment();
                        Bundle args = new Bundle();
                        args.putString("cid", categoryList.get(position).getId());
                        args.putString("cname", categoryList.get(position).getName());
                        args.putString("from", "");
                        catF.setArguments(args);
                        // Uses the parent fragment's manager, so this fragment must be nested. The
                        // parent is hidden, not removed, and returns on back.
                        FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                        transaction.hide(HomeFragment.this.getParentFragment());
                        transaction.add(R.id.frame_layout, catF, categoryList.get(position).getName());
                        transaction.addToBackStack(categoryList.get(position).getName());
                        transaction.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categoryList.get(position).getName());
                        break;
                }
            }
        });

        // These lists must exist before loadData. Its onStart clears them, and the offline branch
        // replaces them.
        featuredList = new ArrayList<>();
        recentList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        categoryList = new ArrayList<>();

        fabWallType = (FloatingActionButton) view.findViewById(R.id.fab_wallType);

        // Picks the wall type to store from the enabled types. If two or three types are enabled,
        // the stored type is kept. If only square and landscape are enabled and the stored type is
        // "Portrait", it becomes "Landscape". If a single type is enabled, that type is forced and
        // the toggle button is hidden. If no type is enabled, wtp stays empty.
        String wtp = "";
        if (AppConfig.isPortrait && AppConfig.isLandscape && AppConfig.isSquare) {
            wtp = wallTypeStore.getWallType();
            showcaseEnabled = false;
        } else if (AppConfig.isPortrait && AppConfig.isLandscape) {
            wtp = wallTypeStore.getWallType();
            showcaseEnabled = false;
        } else if (AppConfig.isPortrait && AppConfig.isSquare) {
            wtp = wallTypeStore.getWallType();
            showcaseEnabled = false;
        } else if (AppConfig.isSquare && AppConfig.isLandscape) {
            showcaseEnabled = false;
            if (wallTypeStore.getWallType().equals("Portrait")) {
                wtp = "Landscape";
            } else {
                wtp = wallTypeStore.getWallType();
            }
        } else {
            showcaseEnabled = true;
            if (AppConfig.isPortrait) {
                wtp = "Portrait";
            } else if (AppConfig.isLandscape) {
                wtp = "Landscape";
            } else if (AppConfig.isSquare) {
                wtp = "Square";
            }
            fabWallType.setVisibility(View.GONE);
        }
        // Saved before anything reads it, so the icon, the sizing and the first request all use
        // the resolved type.
        wallTypeStore.setWallType(wtp);
        updateWallTypeIcon();

        // Cycles the wall type, flags the other dashboard pages for reload, and then resizes and
        // reloads this screen.
        fabWallType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reaches the dashboard pages at indexes 1, 3 and 4 as wallpaper lists and at
                // index 2 as categories, and flags each one so it reloads for the new type. If the
                // pager is missing or a cast fails, the exception is printed and the toggle goes
                // on.
                try {
                    WallpaperListFragment f = (WallpaperListFragment) DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager, 1);
                    f.needsLoad = true;

                    f = (WallpaperListFragment) DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager, 3);
                    f.needsLoad = true;

                    f = (WallpaperListFragment) DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager, 4);
                    f.needsLoad = true;

                    CategoriesFragment cf = (CategoriesFragment) DashboardFragment.pager.getAdapter().instantiateItem(DashboardFragment.pager, 2);
                    cf.needsRefresh = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissShowcase();
                // With all three types enabled the cycle is Portrait, Landscape, Square, then
                // Portrait again. If no other type is enabled, the stored type is left as it is.
                switch (wallTypeStore.getWallType()) {
                    case "Portrait":

                        if (AppConfig.isLandscape) {
                            wallTypeStore.setWallType("Landscape");
                        } else if (AppConfig.isSquare) {
                            wallTypeStore.setWallType("Square");
                        }

                        break;
                    case "Landscape":

                        if (AppConfig.isSquare) {
                            wallTypeStore.setWallType("Square");
                        } else if (AppConfig.isPortrait) {
                            wallTypeStore.setWallType("Portrait");
                        }

                        break;
                    case "Square":

                        if (AppConfig.isPortrait) {
                            wallTypeStore.setWallType("Portrait");
                        } else if (AppConfig.isLandscape) {
                            wallTypeStore.setWallType("Landscape");
                        }

                        break;
                }
                // The icon and the sizes are updated before loadData, so the new rows are laid out
                // at the new height.
                updateWallTypeIcon();
                adjustLayoutSizes();
                loadData();
            }
        });

        llRecent = (LinearLayout) view.findViewById(R.id.ll_recent);
        llLatest = (LinearLayout) view.findViewById(R.id.ll_latest);
        llPopular = (LinearLayout) view.findViewById(R.id.ll_popular);
        llCat = (LinearLayout) view.findViewById(R.id.ll_cat);

        buttonCatAll = (Button) view.findViewById(R.id.button_cat_all);
        buttonRecentAll = (Button) view.findViewById(R.id.button_recent_all);
        buttonLatestAll = (Button) view.findViewById(R.id.button_latest_all);
        buttonPopularAll = (Button) view.findViewById(R.id.button_popular_all);

        viewRecent = (View) view.findViewById(R.id.view_recent);
        viewLatest = (View) view.findViewById(R.id.view_latest);
        viewPopular = (View) view.findViewById(R.id.view_popular);

        final LinearLayout llAdView = (LinearLayout) view.findViewById(R.id.ll_adView1);
        // RemoteApi fills this container with an ad view.
        wallpaperActions.loadAdView(llAdView);

        recentRecycler = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        // The four rows scroll horizontally and declare a fixed size.
        recentRecycler.setHasFixedSize(true);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(llm2);

        latestRecycler = (RecyclerView) view.findViewById(R.id.rv_home_latest);
        latestRecycler.setHasFixedSize(true);
        LinearLayoutManager llm22 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(llm22);

        popularRecycler = (RecyclerView) view.findViewById(R.id.rv_home_popular);
        popularRecycler.setHasFixedSize(true);
        LinearLayoutManager llm222 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(llm222);

        catRecycler = (RecyclerView) view.findViewById(R.id.rv_home_cat);
        catRecycler.setHasFixedSize(true);
        LinearLayoutManager llm2222 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        catRecycler.setLayoutManager(llm2222);

        llMainHome = (LinearLayout) view.findViewById(R.id.ll_main_home);
        pb = view.findViewById(R.id.pb_home);

        // Resets the shared searching flag each time this view is created.
        AppConfig.isSearching = false;

        // Pushes the full recent list over the parent fragment, the same way the "cat" action
        // does, with the recent title as the back stack name.
        buttonRecentAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentWallpapersFragment recentFragment = new RecentWallpapersFragment();
                FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                transaction.hide(HomeFragment.this.getParentFragment());
                transaction.add(R.id.frame_layout, recentFragment, getString(R.string.recent_wallpaper));
                transaction.addToBackStack(getString(R.string.recent_wallpaper));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });

        // Switches the dashboard pager to index 1 for latest. A missing pager is skipped, and any
        // exception is printed.
        buttonLatestAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (DashboardFragment.pager != null) {
                        DashboardFragment.pager.setCurrentItem(1);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Index 3 of the dashboard pager is the popular page.
        buttonPopularAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (DashboardFragment.pager != null) {
                        DashboardFragment.pager.setCurrentItem(3);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Index 2 of the dashboard pager is the categories page.
        buttonCatAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (DashboardFragment.pager != null) {
                        DashboardFragment.pager.setCurrentItem(2);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Category taps are detected by touch on the row and passed to handleItemClick with the
        // "cat" key.
        catRecycler.addOnItemTouchListener(new CategoryClickHelper(getActivity(), new CategoryClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                wallpaperActions.handleItemClick(postion, "cat");
            }
        }));

        featuredPager = (EnchantedViewPager) view.findViewById(R.id.infinitViewPager);
        featuredPager.X();
        featuredPager.Y();

        // Needs featuredPager and the three side views, which are bound above.
        adjustLayoutSizes();
        loadData();
        // Without this call onCreateOptionsMenu is never called, and the search item does not
        // appear.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Builds each featured page from featuredList. Page views are inflated on demand and removed
     * again in destroyItem.
     */
    private class HomePagerAdapter extends com.tiagosantos.enchantedviewpager.a {
        private LayoutInflater inflater;

        private HomePagerAdapter() {
            super(featuredList);
            // Uses the fragment's inflater, so the adapter must be created while the fragment is
            // attached.
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each notify, so a
            // reload never shows a page from the old list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.iv_vp_home);
            TextView catName = (TextView) view.findViewById(R.id.tv_pager_cat);
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
            LikeButton likeButton = (LikeButton) view.findViewById(R.id.button_pager_fav);
            // The initial like state comes from the model. It does not change until the server
            // confirms through toggleFavorite.
            likeButton.setLiked(featuredList.get(position).isFavorite());

            // Login is checked when the page is built. Liking and unliking both send the same
            // toggle, and the reply decides the final state.
            if (AppConfig.loggedIn) {
                likeButton.setOnLikeListener(new OnLikeListener() {

                    @Override
                    public void liked(LikeButton likeButton) {
                        try {
                            toggleFavorite(position, rl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        try {
                            toggleFavorite(position, rl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // For a logged-out user, tapping the button only shows the login prompt.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppConfig.loggedIn) {
                            wallpaperActions.showLoginRequired();
                        }
                    }
                });
            }

            catName.setText(featuredList.get(position).getCategory());
            // Picasso loads the image from a URL built by RemoteApi. The second argument is
            // R.string.home joined with the current wall type, and a placeholder shows until the
            // image arrives.
            Picasso.get()
                    .load(wallpaperActions.getImageUrl(
                            featuredList.get(position).getImageName(),
                            getString(R.string.home).concat(wallTypeStore.getWallType())
                    ))
                    .placeholder(R.drawable.placeholder_wall)
                    .into(imageView);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the pager's current item, not the position captured when this page was
                    // built.
                    wallpaperActions.handleItemClick(featuredPager.getCurrentItem(), "featured");
                }
            });

            // Tags the page with a fixed prefix plus its index, so page 2 gets
            // "ENCHANTED_VIEWPAGER_POSITION2".
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the field on each call, so it follows both a cleared list and a list replaced
            // by the offline path.
            return featuredList.size();
        }

    }

}
