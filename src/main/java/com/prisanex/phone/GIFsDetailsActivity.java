package com.prisanex.phone;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;

import app.wallpapers.items.Wallpaper;

/**
 * Pages through the GIFs of AppConfig.selectedWallpapers from extra "pos". Every GIF shown is
 * stored, so the GIF screens have it offline.
 */
public class GIFsDetailsActivity extends AppCompatActivity {
    private DataRepository storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.nav_gifs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storage = new DataRepository(this);

        ViewPager pager = findViewById(R.id.vp_gif_details);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AppConfig.selectedWallpapers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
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
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int position = getIntent().getIntExtra("pos", 0);
        pager.setCurrentItem(position);
        storage.addGif(AppConfig.selectedWallpapers.get(position));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                storage.addGif(AppConfig.selectedWallpapers.get(position));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
