// Stand-in for the frescozoomablelib library (not served by any registry): only the members this app calls.
package com.bosong.frescozoomablelib.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.GenericDraweeView;

/**
 * A DraweeView that hands taps to a gesture listener and reports downward drags to a swipe-down
 * listener.
 */
public class ZoomableDraweeView extends GenericDraweeView {
    private GestureDetector detector;
    private f_2.b swipeListener;
    private float downY;

    public ZoomableDraweeView(Context context) {
        super(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        detector = new GestureDetector(getContext(), listener);
    }

    public void setSwipeDownListener(f_2.b listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null) {
            detector.onTouchEvent(event);
        }
        // Raw screen coordinates, so the view's own zoom does not change the distance.
        float distance = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeListener != null && distance > 0) {
                    swipeListener.a(distance / getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swipeListener != null && distance > 0) {
                    swipeListener.b(distance);
                }
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
