/*
 * Shows wallpapers matching AppConfig.searchQuery under a toolbar titled with the query, leaving
 * the grid, loading and taps to WallpaperGrid.
 */
package com.prisanex.phone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisanex.utils.AppConfig;

import app.fragments.WallpaperGrid;

/**
 * Wallpapers matching AppConfig.searchQuery; a tap opens their details.
 */
public class SearchWallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // android.R.id.content is this activity's content root, so WallpaperGrid works on the
        // views of activity_search. The search runs once for each onCreate.
        new WallpaperGrid(this, findViewById(android.R.id.content), 0, "").load();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
