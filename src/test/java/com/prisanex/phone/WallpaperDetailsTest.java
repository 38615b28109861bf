/*
 * Tests the wallpaper details screen: paging, view counts, favourites, rating, reporting,
 * downloading, sharing and setting the wallpaper. Each test fills AppConfig.wallpapers by running
 * the app's own LoadWallpaperTask against the fake server. It then starts WallPaperDetailsActivity
 * with the extras a list would send, so the screen pages over that shared list and requests
 * further pages. Results are read from the screen's views, toasts and snackbars, and from the
 * server's recorded requests, view and download counters and reports.
 */
package com.prisanex.phone;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.utils.AppConfig;
import com.prisanex.utils.RemoteApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.asynctask.LoadWallpaperTask;
import app.core.interfaces.WallpaperListener;
import app.wallpaper.models.WallPaper;

public class WallpaperDetailsTest extends AppTestBase {
    /** Robolectric's own WallpaperManager shadow needs a class android-all 35 lacks: this one keeps the image set. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static so a test can read it after the activity's call; it keeps the bytes of the last
         * setStream.
         */
        static byte[] image;

        @Implementation
        protected int setStream(InputStream in, Rect crop, boolean backup, int which) throws IOException {
            // The whole stream is read, and a nonzero result is returned for the call.
            image = in.readAllBytes();
            return 1;
        }
    }

    /**
     * The activity under test, replaced by every call to open.
     */
    private WallPaperDetailsActivity a;

    /** Latest Portrait page 1 (ids 8, 15, 4, 11, ... 13) through the app's task, then details as the Latest tab opens them. */
    private void open(int pos, int page) {
        open(pos, page, 0, "");
    }

    /** The same for a category (posType 3, page 1 of category cid). */
    private void open(int pos, int page, int posType, String cid) {
        // Emptied first so the settle below waits for this load's items and no earlier list
        // lingers.
        AppConfig.wallpapers.clear();
        new LoadWallpaperTask(new WallpaperListener() {
            public void onStart() {
            }

            public void onResult(String r, String u, String m, ArrayList<WallPaper> items, int n) {
                AppConfig.wallpapers.addAll(items);
            }
        }, new RemoteApi(app).buildRequest(posType == 3 ? "get_wallpaper" : "get_latest", 1, "", "Portrait", cid, "", "", "", "", "", "", "", DEVICE, ""))
                .execute();
        settle(() -> !AppConfig.wallpapers.isEmpty());
        // The details screen receives the list index in pos; the test that passes page 0 expects
        // no further page requests.
        a = start(WallPaperDetailsActivity.class, new Intent(app, WallPaperDetailsActivity.class).putExtra("pos", pos)
                .putExtra("pos_type", posType).putExtra("cid", cid).putExtra("page", page).putExtra("wallType", "Portrait").putExtra("color_ids", ""));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private float stars() {
        return ((RatingBar) a.findViewById(R.id.rating_wall_details)).getRating();
    }

    private String tag(int i) {
        RecyclerView rv = a.findViewById(R.id.rv_tags);
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView).getText().toString();
    }

    private void page(int i) {
        a.viewPager.setCurrentItem(i);
        idle(100);
    }

    private static boolean toast(String s) {
        return s.equals(ShadowToast.getTextOfLatestToast());
    }

    private boolean snack(String s) {
        return has(a.getWindow().getDecorView(), s);
    }

    /**
     * Searches the whole view tree for a snackbar text view showing s, checking the view itself
     * before its children.
     */
    private static boolean has(View v, String s) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) v).getText().toString().equals(s)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), s)) {
                return true;
            }
        }
        return false;
    }

    private int count(String method) {
        return Collections.frequency(server.methods(), method);
    }

    private Intent started() {
        // A one-element array holds the result because the lambda can only capture an effectively
        // final variable.
        Intent[] i = new Intent[1];
        settle(() -> (i[0] = nextStarted()) != null);
        return i[0];
    }

    private void swipe(View v, float dy) {
        // A down at y 10, then a move and an up at 10 plus dy, makes a vertical drag of dy pixels.
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 50, act == MotionEvent.ACTION_DOWN ? 10 : 10 + dy, 0));
        }
    }

    /**
     * Returns the dialog so callers can check whether the submission closed it.
     */
    private Dialog rate(float r) {
        click(R.id.ll_rate);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.rating_add)).setRating(r);
        d.findViewById(R.id.button_submit_rating).performClick();
        return d;
    }

    private Dialog report(String s) {
        click(R.id.fav_report);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_report)).setText(s);
        d.findViewById(R.id.button_report_submit).performClick();
        return d;
    }

    /** A URL on this machine whose image breaks off after four bytes. */
    private static String brokenImage() throws IOException {
        // Port 0 takes a free port, bound to loopback with room for one pending connection.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = socket; Socket c = s.accept()) {
                c.getInputStream().read(new byte[4096]);
                // Sends a chunked reply with one four-byte chunk and no closing zero chunk, then
                // closes the socket, so the body ends early.
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nPNG!\r\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        // The path ends in wall_15.png, the same file name as the real image, so a finished
        // download would land on the real file's path.
        return "http://127.0.0.1:" + socket.getLocalPort() + "/images/wall_15.png";
    }

    private void assertLoginPrompt() {
        assertEquals(app.getString(R.string.login_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void categoryFeedPagesOnInItsCategory() {
        // Position 2 of category 2 with page 2; moving to item 3 sends a second get_wallpaper with
        // s3 "2" and page "2".
        open(2, 2, 3, "2");
        page(3);
        settle(() -> count("get_wallpaper") == 2);
        assertEquals("get_wallpaper", server.lastRequest("method_name"));
        assertEquals("2", server.lastRequest("s3"));
        assertEquals("2", server.lastRequest("page"));
    }

    @Test
    public void detailsFollowThePagerCountViewsPageOnAndSwipeDownCloses() {
        open(1, 2);
        assertEquals(1, a.viewPager.getCurrentItem());
        // Item 1 is id 15: its 1507 views show as "1.5K", and the server's count already includes
        // this showing.
        assertEquals("1.5K", text(R.id.tv_wall_details_views));
        assertEquals("Animals", text(R.id.tv_details_cat));
        assertEquals(2.2f, stars(), 0.01);
        settle(() -> text(R.id.tv_details_size).equals("2.6 MB"));
        assertEquals("animals", tag(0));
        assertEquals("301", text(R.id.tv_wall_details_downloads));
        assertEquals("1080x1920", text(R.id.tv_details_resolution));
        assertEquals(1507, server.views("15"));
        page(2);
        // Id 4 shows 507 from the list while the server's counter rises to 508 for this showing.
        assertEquals("507", text(R.id.tv_wall_details_views));
        assertEquals("Abstract", text(R.id.tv_details_cat));
        assertEquals(2.9f, stars(), 0.01);
        settle(() -> server.views("4") == 508 && text(R.id.tv_details_size).equals("2.0 MB"));
        assertEquals("night", tag(1));
        page(11);
        // Reaching item 11 loads page 2: 15 items plus 3 gives 18, and index 12 is id 2.
        settle(() -> a.viewPager.getAdapter().getCount() == 18);
        assertEquals("2", AppConfig.wallpapers.get(12).getId());
        View image = a.viewPager.getChildAt(0).findViewById(R.id.my_image_view);
        int h = app.getResources().getDisplayMetrics().heightPixels;
        // A drag of 20% of the screen height leaves the screen open, and one of 30% closes it.
        swipe(image, h * 0.2f);
        assertFalse(a.isFinishing());
        swipe(image, h * 0.3f);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pagingStopsAtAnEmptyPageOrUnpagedFeedAndEachShowingCountsAView() {
        open(10, 0);
        page(11);
        // Item 11 of the page-0 feed counts a view for id 13 but, after idle gives any request
        // time, no second get_latest.
        settle(() -> server.views("13") == 249);
        idle(300);
        assertEquals(1, count("get_latest"));
        open(2, 2);
        // Hopping to 11 and back before settling on it must still grow the list just once, to 18.
        a.viewPager.setCurrentItem(11);
        a.viewPager.setCurrentItem(10);
        page(11);
        settle(() -> AppConfig.wallpapers.size() == 18);
        page(17);
        // The four get_latest calls are the first open, the second open, page 2, and one more from
        // item 17; the list stays at 18 afterwards.
        settle(() -> count("get_latest") == 4);
        page(16);
        page(17);
        settle(() -> server.views("1") == 102);
        idle(300);
        assertEquals(4, count("get_latest"));
        assertEquals(18, AppConfig.wallpapers.size());
        page(2);
        // Back on item 2, the label shows 508, the rise from its first showing, and the server
        // counts a third view.
        assertEquals("508", text(R.id.tv_wall_details_views));
        settle(() -> server.views("4") == 509);
        assertEquals("2M", new RemoteApi(app).formatNumber(2000000));
    }

    @Test
    public void favouriteTogglesWhenSignedInAndPromptsWhenSignedOut() {
        open(1, 2);
        // Signed out, the heart raises the sign-in dialog; after signing in, the screen is opened
        // again before the heart is used.
        click(R.id.button_wall_fav);
        assertLoginPrompt();
        AppConfig.loggedIn = true;
        open(1, 2);
        click(R.id.button_wall_fav);
        settle(() -> toast("Added to favourites"));
        assertTrue(AppConfig.wallpapers.get(1).isFavorite());
        assertEquals("15", server.lastRequest("s1"));
        click(R.id.button_wall_fav);
        settle(() -> toast("Removed from favourites"));
        assertFalse(AppConfig.wallpapers.get(1).isFavorite());
    }

    @Test
    public void ratingAsksTheServerThenSendsTheRatingAndShowsTheNewAverage() {
        AppConfig.loggedIn = true;
        open(1, 2);
        Dialog d = rate(4);
        settle(() -> !d.isShowing() && snack("Thank you for rating"));
        assertEquals(1, count("get_wallpaper_rate"));
        // The submitted rating is sent as "4.0" in s6, and the stars then show the new average of
        // 2.4.
        assertEquals("4.0", server.lastRequest("s6"));
        assertEquals(2.4f, stars(), 0.01);
        assertEquals("11", AppConfig.wallpapers.get(1).getRatingCount());
    }

    @Test
    public void ratingRefusesZeroKeepsCountsWhenAlreadyRatedAndNeedsTheNetwork() {
        AppConfig.loggedIn = true;
        open(1, 2);
        // A zero rating is refused with a toast, and the dialog stays open.
        Dialog d = rate(0);
        assertTrue(toast(app.getString(R.string.enter_rating)));
        assertTrue(d.isShowing());
        rate(3);
        settle(() -> snack("Thank you for rating"));
        Dialog again = rate(5);
        // A second rating is turned away: the dialog closes, the count stays at 11, the user
        // rating stays 3.0 and the stars show 2.3.
        settle(() -> !again.isShowing() && snack("You have already rated this wallpaper"));
        assertEquals(2, count("get_wallpaper_rate"));
        assertEquals("11", AppConfig.wallpapers.get(1).getRatingCount());
        assertEquals("3.0", AppConfig.wallpapers.get(1).getUserRating());
        assertEquals(2.3f, stars(), 0.01);
        // Offline, a further rating ends with the not-connected snackbar, and wallpaper_rate is
        // still counted twice.
        offline();
        rate(2);
        settle(() -> snack(app.getString(R.string.internet_not_connected)));
        assertEquals(2, count("wallpaper_rate"));
    }

    @Test
    public void reportNamesTheWallpaperShownAndClosesOnSuccess() {
        AppConfig.loggedIn = true;
        open(1, 2);
        page(2);
        // After paging to item 2, the report names id 4, not the opened wallpaper 15.
        Dialog d = report("Broken image");
        settle(() -> toast("Report submitted"));
        assertFalse(d.isShowing());
        assertEquals("[4:Broken image]", server.reports().toString());
    }

    @Test
    public void reportRefusesBlankTextAndPromptsSignedOutAndNeedsTheNetwork() {
        open(1, 2);
        // Text of spaces alone is refused; text sent while signed out raises the sign-in prompt
        // instead.
        report("  ");
        assertTrue(toast(app.getString(R.string.enter_report)));
        report("Broken");
        assertLoginPrompt();
        AppConfig.loggedIn = true;
        offline();
        report("Broken");
        assertTrue(toast(app.getString(R.string.internet_not_connected)));
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void downloadAsksPermissionThenSavesOnceAndCountsADownload() throws IOException {
        open(1, 2);
        // Waiting for the view count first means the later checks can show that downloading adds
        // no view.
        settle(() -> server.views("15") == 1507);
        click(R.id.ll_download);
        // The first click only asks for the storage permission.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String whole = AppConfig.wallpapers.get(1).getImageUrl();
        // Points the model at the broken image so the save fails and the screen asks to try again;
        // the real URL is put back afterwards.
        ReflectionHelpers.setField(AppConfig.wallpapers.get(1), "imageUrl", brokenImage());
        click(R.id.ll_download);
        settle(() -> snack(app.getString(R.string.please_try_again)));
        ReflectionHelpers.setField(AppConfig.wallpapers.get(1), "imageUrl", whole);
        click(R.id.ll_download);
        // The saved download raises the server's count from 301 to 302, and the label follows.
        settle(() -> snack("Wallpaper saved") && server.downloads("15") == 302);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpapers/Wallpapers/wall_15.png").length() > 0);
        settle(() -> text(R.id.tv_wall_details_downloads).equals("302"));
        assertEquals("1507", AppConfig.wallpapers.get(1).getViews());
        // A second download finds the saved file and neither fetches nor counts again.
        click(R.id.ll_download);
        settle(() -> snack("Wallpaper already saved"));
        idle(200);
        assertEquals(302, server.downloads("15"));
        assertEquals(1507, server.views("15"));
    }

    @Test
    public void shareSavesOrReusesTheFileAndOpensTheChooser() {
        shadowOf((Application) app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        open(1, 2);
        // The first pass saves the image and the second reuses it; both must wrap an ACTION_SEND
        // with the file and the app's text in a chooser.
        for (int i = 0; i < 2; i++) {
            click(R.id.ll_share);
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(image.getPath().endsWith("/Wallpapers/Wallpapers/wall_15.png") && new File(image.getPath()).length() > 0);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.get_more_wall)));
        }
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void setAsWallpaperSavesTheFileAndSetsIt() throws IOException {
        open(1, 2);
        click(R.id.ll_setas);
        Intent i = started();
        assertEquals(SetWallpaperActivity.class.getName(), i.getComponent().getClassName());
        // Set as saves the image first and records the file in AppConfig.imageFile before starting
        // SetWallpaperActivity.
        assertTrue(AppConfig.imageFile.getPath().endsWith("/Wallpapers/Wallpapers/wall_15.png"));
        SetWallpaperActivity s = start(SetWallpaperActivity.class, i);
        s.findViewById(R.id.button_set_wall).performClick();
        assertTrue(toast(app.getString(R.string.set_wall_done)));
        assertTrue(Arrays.equals(Wallpapers.image, Files.readAllBytes(AppConfig.imageFile.toPath())));
        assertTrue(s.isFinishing());
    }
}
