/*
 * Shows a swipeable, zoomable full-screen pager over the shared AppConfig.wallpapers list, opening
 * at the index passed in the intent, with action buttons and a details panel for the wallpaper on
 * screen. Each page change first redraws the details from the list entry. A DetailsFetchTask then
 * asks the server for downloads, resolution and size, writes them back into the list and the local
 * DataRepository, and shows them only if that page is still current. Arriving on the last page
 * triggers loadWallpapers, which appends the next server page to the same list so the pager grows.
 * Set, share and download go through WallpaperFileTask, which first puts the image on external
 * storage. Favorite, rating and report calls post requests built by RemoteApi and update the list
 * entry from the reply.
 */
package com.prisanex.phone;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.CategoryClickHelper;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.HttpHelper;
import com.prisanex.utils.Preferences;
import com.prisanex.utils.RemoteApi;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.core.adapter.TagAdapter;
import app.core.asynctask.FavoriteTask;
import app.core.asynctask.GetRatingTask;
import app.core.asynctask.LoadWallpaperTask;
import app.core.asynctask.RatingTask;
import app.core.asynctask.ReportTask;
import app.core.interfaces.ActionCallback;
import app.wallpapers.interfaces.ItemClickCallback;
import app.core.interfaces.RatingListener;
import app.core.interfaces.UserRatingListener;
import app.core.interfaces.WallpaperListener;
import app.wallpaper.models.WallPaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Every index used in this class (position, getCurrentItem, wallpaperIndex, wallpaperPosition) is
 * an index into the shared AppConfig.wallpapers list, which the pager, the detail views and the
 * tasks all read and write.
 */
public class WallPaperDetailsActivity extends AppCompatActivity {
    DataRepository wallpaperDatabase;
    RemoteApi utils;

    WallpaperPagerAdapter pagerAdapter;
    /**
     * Index of the wallpaper opened first, taken from the "pos" extra.
     */
    int position;
    /**
     * Chooses the listing that loadWallpapers pages through: 0 latest, 1 most viewed, 2 most
     * rated, 3 one category (categoryId), 4 favorites.
     */
    int positionType = 0;
    /**
     * Filled from utils.getScreenHeight in onCreate before the pager exists; it is the divisor for
     * the close-gesture percentage in the page views.
     */
    int screenHeight = 0;

    RelativeLayout rootLayout;
    LinearLayout setAsButton, downloadButton, shareButton, rateButton;
    ImageView optionToggleIcon, optionToggleIcon2;
    LinearLayout optionToggleLayout;
    LikeButton favoriteButton;
    LikeButton reportButton;
    LinearLayout adViewContainer;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    ViewPager viewPager;

    TextView viewsText, downloadsText, categoryText, resolutionText, sizeText;
    /**
     * Rebuilt by each showRatingDialog call; rateWallpaper dismisses whichever one is current when
     * its reply arrives.
     */
    Dialog ratingDialog;
    RatingBar ratingBar;
    /**
     * ANDROID_ID, sent with the rating requests, while the other requests send
     * AppConfig.AppPreferences.getDeviceIdentifier().
     */
    String deviceId;

    TagAdapter tagAdapter;
    RecyclerView tagsRecycler;
    LinearLayoutManager layoutManager;
    /**
     * Backing list of tagAdapter; page changes clear and refill it in place, so the adapter keeps
     * the same reference.
     */
    ArrayList<String> tags;

    /**
     * Set once a page comes back empty; after that no further pages are requested for this screen.
     */
    Boolean endReached;
    /**
     * pageLoading is set while a page request is out, so a return to the last page before it
     * answers does not ask for the same page again.
     */
    Boolean pageLoading;
    /**
     * Next server page to request. The default of 2 is replaced in onCreate by the "page" extra,
     * which falls back to 0, and 0 turns paging off in onPageSelected.
     */
    int pageNumber;
    String wallType;
    String colorIds = "";
    /**
     * Sent only for positionType 3, and replaced in onCreate by the "cid" extra in that case.
     */
    String categoryId = "1";
    BottomSheetDialog reportDialog;

    /**
     * endReached and pageLoading are boxed Booleans, so they must be non-null here before
     * onPageSelected unboxes them.
     */
    public WallPaperDetailsActivity() {
        this.endReached = Boolean.FALSE;
        this.pageLoading = Boolean.FALSE;
        this.pageNumber = 2;
        this.wallType = "";
    }

    /**
     * Requests page pageNumber of the listing chosen by positionType and appends it to
     * AppConfig.wallpapers. Nothing happens offline; onPageSelected has already checked
     * pageLoading and endReached before calling.
     */
    private void loadWallpapers() {
        if (utils.isNetworkAvailable()) {
            RequestBody request = null;
            // Only the action name differs between branches, plus categoryId for type 3 and the
            // "wallpaper" type for favorites; any other positionType leaves request null.
            if (positionType == 0) {
                request = utils.buildRequest(
                        "get_latest", pageNumber, colorIds, wallType,
                        "", "", "", "",
                        "", "", "",
                        "", AppConfig.AppPreferences.getDeviceIdentifier(), ""
                );
            } else if (positionType == 1) {
                request = utils.buildRequest(
                        "get_wallpaper_most_viewed", pageNumber, colorIds, wallType,
                        "", "", "", "",
                        "", "", "",
                        "", AppConfig.AppPreferences.getDeviceIdentifier(), ""
                );
            } else if (positionType == 2) {
                request = utils.buildRequest(
                        "get_wallpaper_most_rated", pageNumber, colorIds, wallType,
                        "", "", "", "",
                        "", "", "",
                        "", AppConfig.AppPreferences.getDeviceIdentifier(), ""
                );
            } else if (positionType == 3) {
                request = utils.buildRequest(
                        "get_wallpaper", pageNumber, colorIds, wallType,
                        categoryId, "", "", "",
                        "", "", "",
                        "", AppConfig.AppPreferences.getDeviceIdentifier(), ""
                );
            } else if (positionType == 4) {
                request = utils.buildRequest(
                        "get_favorite_post", pageNumber, colorIds, wallType,
                        "", "", "", "",
                        "", "", "",
                        "", AppConfig.AppPreferences.getDeviceIdentifier(), "wallpaper"
                );
            }

            LoadWallpaperTask task = new LoadWallpaperTask(new WallpaperListener() {
                @Override
                public void onStart() {
                    pageLoading = true;
                }

                @Override
                public void onResult(String result, String userStatus, String message, ArrayList<WallPaper> responseData, int count) {
                    // Cleared on every reply, including failures; since pageNumber only advances
                    // on success, the next visit to the last page asks for the same page again.
                    pageLoading = false;
                    if (result.equals("1")) {
                        // A userStatus of "-1" is shown as unauthorized access; any other status
                        // means responseData is usable.
                        if (!userStatus.equals("-1")) {
                            if (responseData.size() == 0) {
                                // No more wallpapers
                                endReached = true;
                            } else {
                                for (int i = 0; i < responseData.size(); i++) {
                                    // Add to database
                                    wallpaperDatabase.addWallpaper(responseData.get(i), "latest");
                                }
                                // Advances only after a non-empty page: with pageNumber 3 and 10
                                // new items, the next request asks for page 4 and the pager gains
                                // 10 pages.
                                pageNumber++;
                                AppConfig.wallpapers.addAll(responseData);
                                // getCount reads the list size live, so this notify is what makes
                                // the appended pages swipeable.
                                pagerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            utils.showError(getString(R.string.error_unauth_access), message);
                        }

                    }
                }
            }, request);
            task.execute();
        }
    }

    /**
     * Like and unlike send the same "favorite_post" request; the reply's userStatus, not the
     * button state, decides the new local flag.
     */
    private void toggleFavorite(final int wallpaperIndex) {
        // Guests get the login prompt and offline users a toast; no request is made in either
        // case.
        if (AppConfig.loggedIn) {
            if (utils.isNetworkAvailable()) {
                FavoriteTask task = new FavoriteTask(new ActionCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(String result, String userStatus, String message) {
                        if (result.equals("1")) {
                            // "1" means it is now a favorite, anything else means it was removed;
                            // the index captured at call time is used, so a swipe during the
                            // request still updates the right entry.
                            if (userStatus.equals("1")) {
                                AppConfig.wallpapers.get(wallpaperIndex).setFavorite(true);
                            } else {
                                AppConfig.wallpapers.get(wallpaperIndex).setFavorite(false);
                            }
                            Toast.makeText(WallPaperDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                        utils.buildRequest(
                                "favorite_post", 0, AppConfig.wallpapers.get(wallpaperIndex).getId(), "",
                                "", "", "", "",
                                "", "", "",
                                "", AppConfig.AppPreferences.getDeviceIdentifier(), "wallpaper"
                        )
                );
                task.execute();
            } else {
                Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        } else {
            utils.showLoginRequired();
        }
    }

    /**
     * Sends the user's rating for the wallpaper on screen and, on success, updates its average,
     * count and own rating in the list. ratingValue is the dialog bar's float as text, for example
     * "4.0".
     */
    private void rateWallpaper(String ratingValue) {
        // A local dialog that shadows the field, so this spinner is separate from the one
        // submitReport uses.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        RatingTask task = new RatingTask(new RatingListener() {
            @Override
            public void onStart() {
                // The spinner appears when the task starts and is dismissed after the reply is
                // handled.
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String details, float avgRating) {
                // This task reports success as "true", unlike the "1" the other tasks here return.
                if (result.equals("true")) {
                    utils.showSnackbar(
                            rootLayout,
                            details
                    );

                    if (!details.contains("already")) {
                        // if rating is not already present
                        // then only change the values
                        AppConfig.wallpapers.get(viewPager.getCurrentItem()).setAverageRating(String.valueOf(avgRating));
                        // With a stored count of "4" a new rating makes it "5"; getRatingCount
                        // must hold an integer string or parseInt throws here.
                        AppConfig.wallpapers.get(viewPager.getCurrentItem()).setRatingCount(
                                String.valueOf(Integer.parseInt(
                                        AppConfig.wallpapers.get(viewPager.getCurrentItem())
                                                .getRatingCount()
                                ) + 1)
                        );
                        AppConfig.wallpapers.get(viewPager.getCurrentItem()).setUserRating(String.valueOf(ratingValue));
                        // Update on screen
                        ratingBar.setRating(avgRating);
                    }

                } else {
                    // Any reply other than "true" is shown as a server connection problem.
                    utils.showSnackbar(
                            rootLayout,
                            getResources().getString(R.string.server_no_conn)
                    );
                }

                // The dialog closes on success and on failure alike; it is the one built by
                // showRatingDialog, which must have run first.
                ratingDialog.dismiss();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, utils.buildRequest(
                "wallpaper_rate", 0, deviceId, "",
                "", "", AppConfig.wallpapers.get(viewPager.getCurrentItem()).getId(), ratingValue,
                "", "", "",
                "", "", ""
        ));
        task.execute();
    }

    /**
     * Caches the wallpaper locally, then asks the server for its current details; the empty action
     * given to DetailsFetchTask also makes the reply count one view.
     */
    private void fetchDetails(int wallpaperIndex) {
        try {
            // Update database with clicked wallpaper
            wallpaperDatabase.cache(AppConfig.wallpapers.get(wallpaperIndex));
            if (utils.isNetworkAvailable()) {
                DetailsFetchTask dfTask = new DetailsFetchTask("", wallpaperIndex,
                        utils.buildRequest(
                                "get_single_wallpaper", 0, "", "",
                                "", "", AppConfig.wallpapers.get(wallpaperIndex).getId(), "",
                                "", "", "",
                                "", AppConfig.AppPreferences.getDeviceIdentifier(), ""
                        )
                );
                dfTask.execute();
            }
        } catch (Exception e) {
            // Any failure, such as an index past the end of the list, is only logged, so a page
            // change does not stop on it.
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a new dialog each time. The bar is prefilled from the user's known rating,
     * or, when the list entry holds "0", from a server lookup whose answer arrives after the
     * dialog is already open.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        ImageView cancelView = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar addRatingBar = ratingDialog.findViewById(R.id.rating_add);
        addRatingBar.setRating(1);
        Button addRatingButton = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView dialogMsg = ratingDialog.findViewById(R.id.tv_rate_dialog);

        // Same ANDROID_ID value as the deviceId field; this local copy shadows it inside the
        // method.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (AppConfig.wallpapers.get(viewPager.getCurrentItem()).getUserRating().equals("0")) {
            // If wall is not already rated by user
            GetRatingTask task = new GetRatingTask(new UserRatingListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String resp, String details, float userRating) {
                    // A zero rating and a non-"true" reply both count as not yet rated, leaving
                    // the bar at its starting value of 1.
                    if (userRating == 0 || !resp.equals("true")) {
                        // Wall not rated
                        dialogMsg.setText(getString(R.string.rate_this_wall));
                    } else {
                        // Wall already rated
                        addRatingBar.setRating(userRating);
                        dialogMsg.setText(getString(R.string.thanks_for_rating));
                    }
                }
            }, utils.buildRequest(
                    "get_wallpaper_rate", 0, deviceId, "",
                    "", "", AppConfig.wallpapers.get(viewPager.getCurrentItem()).getId(), "",
                    "", "", "",
                    "", "", ""
            ));
            task.execute();
        } else {
            // Wall is already rated by user
            // Set rating of existing rating
            dialogMsg.setText(getString(R.string.thanks_for_rating));
            // getUserRating holds text such as "3.5", parsed straight into the bar.
            addRatingBar.setRating(
                    Float.parseFloat(AppConfig.wallpapers.get(viewPager.getCurrentItem()).getUserRating())
            );
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sends nothing.
                ratingDialog.dismiss();
            }
        });

        addRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bar at 0 means no rating was chosen, so nothing is sent and the user is asked
                // to pick one.
                if (addRatingBar.getRating() != 0) {
                    if (utils.isNetworkAvailable()) {
                        // The float is sent as text: 3.5f becomes "3.5".
                        String rating = String.valueOf(addRatingBar.getRating());
                        rateWallpaper(rating);
                    } else {
                        utils.showSnackbar(
                                rootLayout,
                                getResources().getString(R.string.internet_not_connected)
                        );
                    }
                } else {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Window styling is applied around show; setLayout comes after show so the dialog spans
        // the full width.
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Formats a count string for display; null or non-numeric input throws, is logged, and leaves
     * the previous text in place.
     */
    private void setDownloadsText(String number) {
        try {
            downloadsText.setText(utils.formatNumber(Double.parseDouble(number)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing rule as setDownloadsText, for the views counter.
     */
    private void setViewsText(String views) {
        try {
            viewsText.setText(utils.formatNumber(Double.parseDouble(views)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBottomSheet() {
        // Follows only the slide of the ll_hideshow sheet; state changes are ignored.
        BottomSheetBehavior.from((LinearLayout) findViewById(R.id.ll_hideshow)).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                // Turns the toggle arrow with the drag: offset 0 gives 0 degrees, 0.5 gives 90 and
                // 1 gives 180.
                optionToggleLayout.setRotation(slideOffset * 180);
            }

            @Override
            public void onStateChanged(View view, int newState) {

            }
        });
    }

    /**
     * Shows a bottom sheet with a free-text report box for the wallpaper on screen; the text
     * reaches submitReport only when it is not blank and the user is logged in.
     */
    private void showReportDialog() {
        final View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_report, null);
        reportDialog = new BottomSheetDialog(this);
        reportDialog.setContentView(dialogView);

        (reportDialog.getWindow().findViewById(R.id.design_bottom_sheet)).setBackgroundResource(android.R.color.transparent);
        reportDialog.show();

        // Views are looked up after show, through the dialog, which searches the content set
        // above.
        Button submitButton = reportDialog.findViewById(R.id.button_report_submit);
        final EditText reportText = reportDialog.findViewById(R.id.et_report);

        submitButton.setBackground(utils.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
                if (reportText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    if (AppConfig.loggedIn) {
                        // User logged in
                        submitReport(reportText.getText().toString());
                    } else {
                        utils.showLoginRequired();
                    }
                }
            }
        });

    }

    /**
     * Syncs the heart with the favorite flag of the current list entry; called once in onCreate
     * and again on each page change.
     */
    public void updateLikeState() {
        favoriteButton.setLiked(AppConfig.wallpapers.get(viewPager.getCurrentItem()).isFavorite());
    }

    /**
     * Returns true when writing external storage is allowed. When it is not granted on API 23 or
     * later, it requests it under code 102 and returns false, so the caller drops this tap; below
     * 23 it returns true without asking.
     */
    public Boolean checkStoragePermission() {
        Boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Request permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Posts the report text for the wallpaper on screen, showing the shared progressDialog field
     * while the request runs.
     */
    public void submitReport(String reportText) {
        // Offline users get a toast and no request is made.
        if (utils.isNetworkAvailable()) {
            ReportTask task = new ReportTask(new ActionCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String resp, String details, String msg) {
                    progressDialog.dismiss();
                    // Only a "1" reply with details "1" closes the sheet; a "1" reply with any
                    // other details value leaves the sheet open and shows nothing.
                    if (resp.equals("1")) {
                        if (details.equals("1")) {
                            // Report submitted
                            try {
                                reportDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(WallPaperDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any reply other than "1" is shown as a server connection problem.
                        Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }

                }
            },
                    utils.buildRequest(
                            "user_report", 0, "", "",
                            "", reportText, AppConfig.wallpapers.get(viewPager.getCurrentItem()).getId(), "",
                            "", "", "",
                            "", AppConfig.AppPreferences.getDeviceIdentifier(), "wallpaper"
                    )
            );

            task.execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters here: utils must exist before fetchDetails and the click handlers, and the
     * pager needs its adapter before setCurrentItem and updateLikeState read it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        toolbar = findViewById(R.id.toolbar_wall_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Full screen
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Offset the toolbar below the status bar
            RelativeLayout.LayoutParams toolParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toolParams.topMargin = 55;
            toolbar.setLayoutParams(toolParams);
        }

        // Shared spinner used by submitReport; WallpaperFileTask and rateWallpaper create their
        // own.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        wallpaperDatabase = new DataRepository(this);

        new Preferences(this);

        // Maps the action strings "set", "share" and "download" to WallpaperFileTask modes, always
        // for the wallpaper now on screen; the position argument is not used, and "download" runs
        // as "save".
        utils = new RemoteApi(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String action) {
                switch (action) {
                    case "set":
                        new WallpaperFileTask("set").execute(AppConfig.wallpapers.get(viewPager.getCurrentItem()).getImageUrl()
                        );
                        break;
                    case "share":
                        new WallpaperFileTask("share").execute(AppConfig.wallpapers.get(viewPager.getCurrentItem()).getImageUrl()
                        );
                        break;
                    case "download":
                        new WallpaperFileTask("save").execute(AppConfig.wallpapers.get(viewPager.getCurrentItem()).getImageUrl()
                        );
                        break;
                    default:
                        break;
                }
            }
        });

        utils.attachWindow(this.getWindow());
        utils.applyWindowStyle(this.getWindow());

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get intent data
        Intent intent = getIntent();
        // List index, listing type and page to continue from; absent wallType or color_ids extras
        // make those fields null, replacing their empty-string defaults.
        position = intent.getIntExtra("pos", 0);
        positionType = intent.getIntExtra("pos_type", 0);
        pageNumber = intent.getIntExtra("page", 0);
        wallType = intent.getStringExtra("wallType");
        colorIds = intent.getStringExtra("color_ids");
        // cid is read only for the category listing; otherwise categoryId keeps "1".
        if (positionType == 3) {
            categoryId = intent.getStringExtra("cid");
        }

        screenHeight = utils.getScreenHeight();

        adViewContainer = findViewById(R.id.ll_adView);
        optionToggleLayout = findViewById(R.id.ll_option_toggle);
        reportButton = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        favoriteButton = findViewById(R.id.button_wall_fav);
        downloadButton = findViewById(R.id.ll_download);
        shareButton = findViewById(R.id.ll_share);
        rateButton = findViewById(R.id.ll_rate);
        setAsButton = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        categoryText = findViewById(R.id.tv_details_cat);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        ratingBar = findViewById(R.id.rating_wall_details);
        optionToggleIcon = findViewById(R.id.iv_option_toggle);
        optionToggleIcon2 = findViewById(R.id.iv_option_toggle2);

        // Runs before viewPager is assigned below, which is fine because the task's onPostExecute
        // runs on the main thread only after onCreate returns.
        fetchDetails(position);

        utils.loadAdView(adViewContainer);

        tagsRecycler = findViewById(R.id.rv_tags);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        tagsRecycler.setLayoutManager(layoutManager);
        tagsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tags are one comma-separated string: "nature,sky" gives two chips, and an empty string
        // gives one empty chip. tags is a mutable copy so onPageSelected can refill it in place.
        tags = new ArrayList<>(
                Arrays.asList(AppConfig.wallpapers.get(position).getTags().split(","))
        );
        tagAdapter = new TagAdapter(tags);
        tagsRecycler.setAdapter(tagAdapter);

        setViewsText(AppConfig.wallpapers.get(position).getViews());
        categoryText.setText(AppConfig.wallpapers.get(position).getCategory());
        // getAverageRating must hold a number string, or parseFloat throws here.
        ratingBar.setRating(Float.parseFloat(AppConfig.wallpapers.get(position).getAverageRating()));

        pagerAdapter = new WallpaperPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem comes after setAdapter so the pager opens on the tapped wallpaper; the
        // page listener is added later, so the first page's details come from the lines above.
        viewPager.setCurrentItem(position);

        // Wallpaper details button actions
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission was only just requested, this tap does nothing and the user taps
                // again after granting it.
                if (checkStoragePermission()) {
                    utils.handleItemClick(
                            0,
                            "download"
                    );
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    utils.handleItemClick(
                            0,
                            "share"
                    );
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating needs a logged-in user; guests get the login prompt.
                if (AppConfig.loggedIn) {
                    showRatingDialog();
                } else {
                    utils.showLoginRequired();
                }
            }
        });
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.handleItemClick(
                        0,
                        "set"
                );
            }
        });

        // The like listener is attached only if the user is logged in when the screen opens;
        // otherwise a tap on the heart just shows the login prompt.
        if (AppConfig.loggedIn) {
            favoriteButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        toggleFavorite(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        toggleFavorite(viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppConfig.loggedIn) {
                        utils.showLoginRequired();
                    }
                }
            });
        }

        updateLikeState();

        // Event listener on viewpager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Calculate index after wallpaper change
                int newPosition = viewPager.getCurrentItem();
                // newPosition equals i here; the heart, rating, counts and tags are all redrawn
                // for that entry.
                updateLikeState();
                // Load selected wallpaper data
                ratingBar.setRating(Float.parseFloat(AppConfig.wallpapers.get(newPosition).getAverageRating()));
                setViewsText(AppConfig.wallpapers.get(newPosition).getViews());
                categoryText.setText(AppConfig.wallpapers.get(newPosition).getCategory());
                resolutionText.setText(AppConfig.wallpapers.get(newPosition).getResolution());
                sizeText.setText(AppConfig.wallpapers.get(newPosition).getSize());
                fetchDetails(newPosition);
                // Refills the same list the adapter holds instead of making a new one.
                tags.clear();
                tags.addAll(
                        Arrays.asList(
                                AppConfig.wallpapers.get(newPosition).getTags().split(",")
                        )
                );
                tagAdapter.notifyDataSetChanged();

                // If loaded wallpaper is last one, then load more wallpapers
                if (pageNumber != 0 && !endReached && !pageLoading) {
                    if (newPosition == AppConfig.wallpapers.size() - 1) {
                        loadWallpapers();
                    }
                }

            }
        });

        tagsRecycler.addOnItemTouchListener(new CategoryClickHelper(this, new CategoryClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position here is the tapped tag's index in tags, shadowing the field; the tag
                // reaches SearchWallActivity through the shared AppConfig.searchQuery, not an
                // intent extra.
                AppConfig.searchQuery = tags.get(position);
                Intent searchIntent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                startActivity(searchIntent);
            }
        }));

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

        setupBottomSheet();

        // The two toggle icons fade one after the other, at 500 and 1000 ms; setFillAfter keeps
        // each in its end state once its animation finishes.
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade);
        animationFadeIn.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                optionToggleIcon.startAnimation(animationFadeIn);
            }
        }, 500);
        Animation animationFadeIn2 = AnimationUtils.loadAnimation(this, R.anim.fade);
        animationFadeIn2.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                optionToggleIcon2.startAnimation(animationFadeIn2);
            }
        }, 1000);

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 102 is the one checkStoragePermission uses for its request.
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
        }
    }


    /**
     * One page per entry of AppConfig.wallpapers; each page is a zoomable Fresco view with its own
     * spinner, and dragging it far enough closes the activity.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        WallpaperPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Read live, so pages appended by loadWallpapers appear after notifyDataSetChanged.
            return AppConfig.wallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing the view with
            // the key is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, so it can be added to the container below and returned
            // as the page key.
            View imageLayout = inflater.inflate(R.layout.layout_vp_wall, container, false);
            ZoomableDraweeView zoomableDraweeView = (ZoomableDraweeView) imageLayout.findViewById(R.id.my_image_view);
            zoomableDraweeView.setTapListener(
                    new com.bosong.frescozoomablelib.zoomable.d(zoomableDraweeView)
            );
            final CircularProgressBar progressBar = imageLayout.findViewById(R.id.pb_wall_details);
            // Load image
            Uri uri = Uri.parse(AppConfig.wallpapers.get(position).getImageUrl());
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setUri(uri);
            builder.setCallerContext("ZoomableApp-MyPagerAdapter");

            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    // The spinner also hides on failure, so a broken image leaves an empty page
                    // instead of endless loading.
                    progressBar.setVisibility(View.GONE);
                    super.onFailure(id, throwable);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    progressBar.setVisibility(View.GONE);
                    super.onFinalImageSet(id, imageInfo, animatable);
                }
            });
            zoomableDraweeView.setController(builder.build());

            zoomableDraweeView.setSwipeDownListener(new com.bosong.frescozoomablelib.zoomable.f_2.b() {
                @Override
                public void a(float progress) {

                }

                @Override
                public void b(float distance) {
                    // Converts the distance passed to b into a whole percentage of screen height:
                    // 600 on a 2000 screen gives 30, over the threshold of 25, so the activity
                    // closes with a fade; 400 gives 20 and nothing happens.
                    int percent = (int) ((distance / screenHeight) * 100.0f);
                    if (percent > 25) {
                        onBackPressed();
                        overridePendingTransition(0, android.R.anim.fade_out);
                    }
                }
            });

            container.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view instantiateItem added, so pages that scroll out of range are freed.
            container.removeView((View) object);
        }
    }


    /**
     * Downloads an image URL into the app's Wallpapers folder on external storage, then saves,
     * sets or shares it depending on action. doInBackground returns "1" after a fresh download,
     * "2" when the file already exists, "0" on any error and null when cancelled mid-copy.
     */
    public class WallpaperFileTask extends AsyncTask<String, String, String> {
        URL url;
        File file;
        String action;
        private ProgressDialog progressDialog;

        WallpaperFileTask(String action) {
            this.action = action;
        }

        protected String doInBackground(String... operations) {
            try {
                String path = operations[0];
                url = new URL(path);
                // The name is the last path segment without the query: ".../walls/abc.jpg?w=1"
                // becomes "abc.jpg", so two URLs ending in the same name share one file.
                String fileName = url.getPath();
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                File imagePath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Wallpapers");
                // Creates the folder chain on first use; it is a no-op when the folders already
                // exist.
                imagePath.mkdirs();
                file = new File(imagePath, fileName);
                // An existing file is reused for set and share without downloading again, and for
                // save it is reported as already saved.
                if (file.exists()) {
                    return "2";
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // The image is written beside its name and renamed once whole, so a download
                // that breaks off leaves no file that counts as saved.
                File partFile = new File(imagePath, fileName + ".part");
                FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                byte[] buffer = new byte[4096];
                while (true) {
                    int bufferLength = inputStream.read(buffer);
                    if (bufferLength == -1) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        partFile.renameTo(file);
                        // Only saves are passed to the media scanner, so they appear in gallery
                        // apps; set and share use the file without scanning it.
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String str, Uri uri) {
                                }
                            });
                        }
                        return "1";
                    } else if (isCancelled()) {
                        inputStream.close();
                        fileOutputStream.close();
                        return null;
                    } else {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        /**
         * Runs on the main thread before the download; the message depends on whether the image is
         * saved or only fetched for set or share.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, 3);
            if (action.equals("save")) {
                progressDialog.setMessage(getResources().getString(R.string.downloading_wallpaper));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        protected void onPostExecute(String result) {
            // "1" and "2" both mean a usable file is in place; "0" shows a retry message.
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        if (result.equals("2")) {
                            utils.showSnackbar(
                                    rootLayout,
                                    getResources().getString(R.string.wallpaper_already_saved)
                            );
                        } else {
                            // Wallpaper is saved, so register as download by server
                            if (utils.isNetworkAvailable()) {
                                // Only a fresh save is reported to the server as a download; its
                                // reply updates the download count through DetailsFetchTask
                                // without adding a view, since the action is "download".
                                DetailsFetchTask dfTask = new DetailsFetchTask("download", viewPager.getCurrentItem(),
                                        utils.buildRequest(
                                                "download_wallpaper", 0, "", "",
                                                "", "", AppConfig.wallpapers.get(viewPager.getCurrentItem()).getId(), "",
                                                "", "", "",
                                                "", "", ""
                                        )
                                );
                                dfTask.execute();
                            }
                            utils.showSnackbar(
                                    rootLayout,
                                    getResources().getString(R.string.wallpaper_saved)
                            );
                        }
                        break;
                    case "set":
                        // SetWallpaperActivity receives the file through the shared AppConfig
                        // fields, not intent extras.
                        AppConfig.imageFile = file;
                        AppConfig.imageUri = Uri.fromFile(AppConfig.imageFile);
                        Intent setWallIntent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        startActivity(setWallIntent);
                        break;
                    // Any action other than "save" or "set" is handled as a share.
                    default:
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/jpeg");
                        intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + file.getAbsolutePath()));
                        intent.putExtra("android.intent.extra.TEXT", getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                utils.showSnackbar(
                        rootLayout,
                        getResources().getString(R.string.please_try_again)
                );
            }
            // Closes the spinner for every result.
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches one wallpaper's details off the main thread and applies them to the list entry, the
     * screen and the database. The "download" action records a download only; any other value,
     * including "" from fetchDetails, also counts one view.
     */
    private class DetailsFetchTask extends AsyncTask<String, Void, String> {
        RequestBody request;
        int wallpaperPosition;
        String action;
        String totalDownloads = "";
        String resolution = "";
        String fileSize = "";

        DetailsFetchTask(String action, int wallpaperPosition, RequestBody request) {
            this.action = action; // set or download or nothing
            this.wallpaperPosition = wallpaperPosition; // position
            this.request = request;
        }

        protected String doInBackground(String... operations) {
            // Posts the prepared request to the shared API URL; the reply should be a JSON object
            // holding an "HD_WALLPAPER" array.
            String str = AppConfig.apiUrl;
            String respo = HttpHelper.postRequest(str, this.request);
            try {
                JSONArray array = new JSONObject(respo).getJSONArray("HD_WALLPAPER");
                // With several entries the last one's values win; an empty array leaves all three
                // as "" and still returns the position.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject responseDetails = array.getJSONObject(i);
                    totalDownloads = responseDetails.getString("total_download");
                    resolution = responseDetails.getString("resolution");
                    fileSize = responseDetails.getString("size");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed or unreadable reply updates nothing.
                return null;
            }

            // The position travels as a string so that null can mark a failure in onPostExecute.
            return String.valueOf(wallpaperPosition);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String index) {
            super.onPostExecute(index);
            if (index == null) {
                return;
            }
            int init_index = Integer.parseInt(index);
            // Downloads are always replaced by the server's total, even for plain views.
            AppConfig.wallpapers.get(init_index).setDownloads(totalDownloads);
            if (!action.equals("download")) {
                // Wallpaper viewed
                int previousViews = Integer.parseInt(AppConfig.wallpapers.get(init_index).getViews());
                AppConfig.wallpapers.get(init_index).setViews(String.valueOf(previousViews + 1));
            }
            // Update values on screen if current position == view position
            // Otherwise values will not change on screen
            if (wallpaperPosition == viewPager.getCurrentItem()) {
                setDownloadsText(totalDownloads);
                resolutionText.setText(resolution);
                sizeText.setText(fileSize);
            }
            AppConfig.wallpapers.get(init_index).setResolution(resolution);
            AppConfig.wallpapers.get(init_index).setSize(fileSize);
            // Persists the refreshed values, so the cached row matches what the list entry now
            // holds.
            wallpaperDatabase.updateDetails(
                    AppConfig.wallpapers.get(init_index).getId(),
                    AppConfig.wallpapers.get(init_index).getViews(),
                    AppConfig.wallpapers.get(init_index).getDownloads(),
                    AppConfig.wallpapers.get(init_index).getResolution(),
                    AppConfig.wallpapers.get(init_index).getSize()
            );
        }
    }
}
