// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), not served: a layout wrapping the
// activity's content that finishes the activity on a horizontal drag from the enabled edge.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private Activity activity;
    private boolean enabled = true;
    private int edgeFlags = EDGE_LEFT;
    private final int edgeSize;
    private final int touchSlop;
    private int trackingEdge;
    private boolean dragging;
    private float downX, downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    /** Moves the window's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackingEdge = 0;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return trackingEdge != 0;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDrag(ev);
                }
                if (dragging) {
                    getChildAt(0).setTranslationX(offset(ev));
                }
                return trackingEdge != 0;
            case MotionEvent.ACTION_UP:
                if (dragging && Math.abs(offset(ev)) > getWidth() / 3f && activity != null) {
                    activity.finish();
                } else if (getChildCount() > 0) {
                    getChildAt(0).setTranslationX(0);
                }
                dragging = false;
                trackingEdge = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (getChildCount() > 0) {
                    getChildAt(0).setTranslationX(0);
                }
                dragging = false;
                trackingEdge = 0;
                return true;
        }
        return false;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        trackingEdge = 0;
        if ((edgeFlags & EDGE_LEFT) != 0 && downX < edgeSize) {
            trackingEdge = EDGE_LEFT;
        } else if ((edgeFlags & EDGE_RIGHT) != 0 && downX > getWidth() - edgeSize) {
            trackingEdge = EDGE_RIGHT;
        }
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        boolean inward = trackingEdge == EDGE_LEFT ? dx > touchSlop : trackingEdge == EDGE_RIGHT && -dx > touchSlop;
        if (inward && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Horizontal drag distance, kept on the inward side of the tracked edge. */
    private float offset(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return trackingEdge == EDGE_LEFT ? Math.max(0, dx) : Math.min(0, dx);
    }
}
