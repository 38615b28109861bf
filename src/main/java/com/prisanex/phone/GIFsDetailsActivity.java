/*
 * Shows the GIFs of the shared AppConfig.selectedWallpapers list in a ViewPager, starting at the
 * intent's "pos" index, which must be inside that list. Each page gets an auto-playing Fresco view
 * and a views count. Every page that becomes current is saved through DataRepository. The heart is
 * kept in step with the current GIF's favourite flag. When signed in, a heart change sends a
 * favourite request for the current index. The reply updates that GIF in place, saves it again and
 * refreshes the heart.
 */
package com.prisanex.phone;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;
import com.prisanex.utils.RemoteApi;

import app.core.asynctask.FavoriteTask;
import app.core.interfaces.ActionCallback;
import app.wallpapers.items.Wallpaper;

/**
 * Pages through the GIFs of AppConfig.selectedWallpapers from extra "pos". Every GIF shown is
 * stored, so the GIF screens have it offline. The heart favourites the GIF shown.
 */
public class GIFsDetailsActivity extends AppCompatActivity {
    private DataRepository storage;
    private RemoteApi utils;
    private ViewPager pager;
    private LikeButton favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.nav_gifs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storage = new DataRepository(this);
        utils = new RemoteApi(this);

        pager = findViewById(R.id.vp_gif_details);
        // Pages read AppConfig.selectedWallpapers live, so the count and items follow that shared
        // list rather than a copy.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AppConfig.selectedWallpapers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Wallpaper gif = AppConfig.selectedWallpapers.get(position);
                View page = getLayoutInflater().inflate(R.layout.layout_gif_page, container, false);
                ((SimpleDraweeView) page.findViewById(R.id.iv_gif)).setController(Fresco.newDraweeControllerBuilder()
                        .setUri(gif.getImageUrl())
                        .setAutoPlayAnimations(true)
                        .build());
                ((TextView) page.findViewById(R.id.tv_gif_views)).setText(getString(R.string.gif_views, gif.getViews()));
                // The page must be added to the container by instantiateItem itself; the ViewPager
                // only keeps the returned key.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages off screen are removed, and instantiateItem rebuilds them from the list
                // when needed again.
                container.removeView((View) object);
            }
        });
        // A missing extra opens the first GIF.
        int position = getIntent().getIntExtra("pos", 0);
        pager.setCurrentItem(position);
        // The page listener is attached only later and is not told about this first page, so it is
        // saved here explicitly.
        storage.addGif(AppConfig.selectedWallpapers.get(position));
        favoriteButton = findViewById(R.id.button_gif_fav);
        // As on the wallpaper details: signed in, the heart toggles the favourite; signed out, it
        // prompts to sign in.
        if (AppConfig.loggedIn) {
            // Both callbacks toggle the same way; the server decides the new state, and the reply
            // sets the heart.
            favoriteButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    toggleFavorite(pager.getCurrentItem());
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    toggleFavorite(pager.getCurrentItem());
                }
            });
        } else {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signed out, the heart only prompts for sign-in and no request is sent.
                    utils.showLoginRequired();
                }
            });
        }
        // Sets the heart for the starting page; later pages update it in onPageSelected.
        updateLikeState();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                storage.addGif(AppConfig.selectedWallpapers.get(position));
                updateLikeState();
            }
        });
    }

    private void updateLikeState() {
        // The heart always reflects the page currently shown, not necessarily the one last
        // toggled.
        favoriteButton.setLiked(AppConfig.selectedWallpapers.get(pager.getCurrentItem()).isFavorite());
    }

    /**
     * Sends favorite_post for the GIF at index; the reply's user status "1" means it is now a
     * favourite. The stored GIF keeps the new state for the offline favourites.
     */
    private void toggleFavorite(final int index) {
        // Offline, no request is sent and only a toast is shown.
        if (utils.isNetworkAvailable()) {
            new FavoriteTask(new ActionCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String userStatus, String message) {
                    // Only a result of "1" changes anything; the GIF is the one at index, captured
                    // when tapped, even if the user has since swiped to another page.
                    if (result.equals("1")) {
                        Wallpaper gif = AppConfig.selectedWallpapers.get(index);
                        gif.setFavorite(userStatus.equals("1"));
                        // Saving again keeps the offline copy's favourite flag in step with the
                        // server.
                        storage.addGif(gif);
                        updateLikeState();
                        Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, utils.buildRequest("favorite_post", 0, AppConfig.selectedWallpapers.get(index).getId(), "",
                    "", "", "", "", "", "", "", "", AppConfig.AppPreferences.getDeviceIdentifier(), "gif")).execute();
        } else {
            // The heart's own animation is not undone here; the next updateLikeState call resets
            // it from the GIF.
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
