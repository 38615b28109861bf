package com.prisanex.phone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.prisanex.stub.ApiServer;
import com.prisanex.utils.AppConfig;
import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test gets a fresh API stand-in on this machine, the app pointed at it, a device id and the
 * app's shared statics back at their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEVICE = "device-1";
    protected ApiServer server;
    protected Context app;

    @Before
    public void startServer() {
        server = ApiServer.start();
        AppConfig.apiUrl = server.apiUrl();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        AppConfig.wallpapers.clear();
        AppConfig.selectedWallpapers.clear();
        AppConfig.tags.clear();
        AppConfig.colorList.clear();
        AppConfig.searchQuery = "";
        AppConfig.loggedIn = false;
        AppConfig.isPortrait = AppConfig.isLandscape = AppConfig.isSquare = true;
        AppConfig.favouriteEnabled = true;
        AppConfig.isNativeAdEnabled = AppConfig.isAltNativeAdEnabled = false;
        AppConfig.nativeAdInterval = AppConfig.altNativeAdInterval = 12;
    }

    @After
    public void stopServer() {
        server.stop();
        // Picasso's dispatcher thread does not outlive a test: the next App start makes a new one.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> main.findViewById(R.id.ll_main_home) != null
                && main.findViewById(R.id.ll_main_home).isShown());
        return main;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    protected static void settle(BooleanSupplier until) {
        for (int i = 0; i < 300; i++) {
            if (until.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
        fail("the screen never reached the expected state");
    }

    /** Lets the looper and background tasks run for a while with no condition. */
    protected static void idle(int millis) {
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
