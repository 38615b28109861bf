// Stand-in for the frescozoomablelib library (not served by any registry): only the members this app calls.
package com.bosong.frescozoomablelib.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Tap listener of a ZoomableDraweeView: a double tap toggles its zoom between 1x and 2x. */
public class d extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableDraweeView view;

    public d(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = view.getScaleX() > 1f ? 1f : 2f;
        view.setScaleX(scale);
        view.setScaleY(scale);
        return true;
    }
}
