// Stand-in for the swipe-back library's layout (not served here): keeps the edge settings; a left-edge swipe finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private int edgeFlags;
    private int edgeSize;
    private float downX = -1;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEdgeSize(int size) {
        this.edgeSize = size;
    }

    /** Called by the activity with each touch: a swipe that starts at the left edge and crosses half the width finishes it. */
    public void onTouch(MotionEvent ev) {
        if ((edgeFlags & EDGE_LEFT) == 0) return;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() <= edgeSize ? ev.getX() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
            if (ev.getX() - downX > activity.getWindow().getDecorView().getWidth() / 2f) activity.finish();
            downX = -1;
        }
    }
}
