/*
 * Previews AppConfig.imageUri scaled to fill the preview. On a button tap, it streams
 * AppConfig.imageFile to WallpaperManager. Success shows a toast and closes the screen. An I/O
 * error shows a retry toast and keeps the screen open.
 */
package com.prisanex.phone;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanex.utils.AppConfig;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Previews the saved image of AppConfig.imageUri and sets AppConfig.imageFile as the device
 * wallpaper on request.
 */
public class SetWallpaperActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        // fit() waits for the view's measured size and centerCrop() fills it, cropping the excess.
        Picasso.get().load(AppConfig.imageUri).fit().centerCrop().into((ImageView) findViewById(R.id.iv_set_wall));

        findViewById(R.id.button_set_wall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // try-with-resources closes the stream whether setting the wallpaper succeeds or
                // throws.
                try (FileInputStream in = new FileInputStream(AppConfig.imageFile)) {
                    WallpaperManager.getInstance(SetWallpaperActivity.this).setStream(in);
                    Toast.makeText(SetWallpaperActivity.this, R.string.set_wall_done, Toast.LENGTH_SHORT).show();
                    // The screen closes only after the wallpaper was set.
                    finish();
                } catch (IOException e) {
                    // A missing file also ends up here, as FileNotFoundException is an
                    // IOException, and the screen stays open so the user can retry.
                    Toast.makeText(SetWallpaperActivity.this, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
