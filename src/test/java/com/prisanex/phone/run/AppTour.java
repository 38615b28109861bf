/*
 * Launches MainActivity once under Robolectric against a local API server, waits for the home
 * layout, and saves the window as a PNG. The server URL goes into AppConfig before the activity is
 * built.
 */
package com.prisanex.phone.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.prisanex.phone.MainActivity;
import com.prisanex.phone.R;
import com.prisanex.stub.ApiServer;
import com.prisanex.utils.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the API stand-in on this machine, MainActivity launched as a phone would, one screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {
    @Test public void start() throws Exception {
        ApiServer server = ApiServer.start();
        // This must come before buildActivity, so the activity's first requests already go to the
        // local server.
        AppConfig.apiUrl = server.apiUrl();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.prisanex.phone", MainActivity.class.getName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Waits at most 200 rounds. Each round advances the main looper 20 ms and sleeps 10 ms of
        // real time so that background replies can arrive. If home never shows, the screenshot is
        // still taken.
        for (int i = 0; i < 200 && a.findViewById(R.id.ll_main_home).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Runs 32 × 16 ms = 512 ms more of looper time before drawing.
        for (int i = 0; i < 32; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View decor = a.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view; at xhdpi (2x), the 360×640 dp screen is
        // 720×1280 px.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // Relative path, so it resolves against the working directory; mkdirs creates
        // target/screens first.
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out.getAbsolutePath());
        server.stop();
    }
}
