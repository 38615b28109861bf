// Stand-in for the frescozoomablelib library (not served by any registry): only the members this app calls.
package com.bosong.frescozoomablelib.zoomable;

/** Holder of the swipe-down listener type of ZoomableDraweeView. */
public final class f_2 {
    private f_2() {
    }

    /** Told while a ZoomableDraweeView is dragged down and when it is released. */
    public interface b {
        /** Drag in progress: downward distance / view height. */
        void a(float progress);

        /** Released after a downward drag of this many px. */
        void b(float distance);
    }
}
