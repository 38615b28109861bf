/*
 * Helpers for the browse tests. They pick a bottom-pager tab, read adapter counts, bring a row on
 * screen and tap it, list wallpaper ids, and check that the details screen was started.
 */
package com.prisanex.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.fragments.DashboardFragment;
import app.wallpaper.models.WallPaper;

public abstract class BrowseTestBase extends AppTestBase {
    protected static Fragment tab(MainActivity main, int n) {
        DashboardFragment.pager.setCurrentItem(n);
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
        // That tag finds the tab's fragment inside the dashboard's child manager.
        return main.getSupportFragmentManager().findFragmentByTag("dashboard").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_bottom + ":" + n);
    }

    protected static int count(RecyclerView rv) {
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    protected static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        // The holder exists only after layout binds the row, so the looper runs until it does.
        settle(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static void touch(RecyclerView rv, int i) {
        View v = row(rv, i);
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 50 ms apart, form a single tap for a
        // GestureDetector.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static String ids(List<WallPaper> list) {
        List<String> ids = new ArrayList<>();
        for (WallPaper w : list) {
            // Null entries are written as "null", so the string still shows where they sit.
            ids.add(w == null ? "null" : w.getId());
        }
        return String.join(",", ids);
    }

    protected Intent details() {
        Intent i = nextStarted();
        // Fails unless the most recent activity started was the details screen.
        assertEquals(WallPaperDetailsActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }
}
