/*
 * Wraps an activity's content so that a drag starting near the left edge slides the content right
 * and finishes the activity. attachToActivity moves the decor view's first child into this layout.
 * onInterceptTouchEvent records the down point and takes the gesture once it is a clear rightward
 * drag. onTouchEvent then moves the content, and on release decides whether to finish or snap
 * back.
 */
package pipi.weightlimit.swipebacklayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住 Activity 的内容; 从开启的边缘向内拖过三分之一宽度时关闭 Activity
 */
public class SwipeBackLayout extends FrameLayout {

    /** 左边缘 */
    public static final int EDGE_LEFT = 1;

    private SwipeBackActivityBase mActivity;
    /**
     * The gesture stays off until setEnableGesture(true) is called and setEdgeTrackingEnabled
     * includes EDGE_LEFT; both are checked on every intercepted event.
     */
    private boolean mEnable = false;
    private int mEdgeFlag = 0;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        // The edge band is 20 dp in pixels; at density 3.0 a down must land left of x = 60 to
        // start tracking.
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlag = edgeFlags;
    }

    void attachToActivity(SwipeBackActivity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // The content has to leave the decor before addView, because a view can have only one
        // parent; this layout then takes its place in the decor.
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable || (mEdgeFlag & EDGE_LEFT) == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTracking = mDownX < mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                // Dragging starts only for a down inside the edge band that has since moved right
                // past the touch slop, and more horizontally than vertically.
                if (mTracking && dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        float dx = Math.max(0, event.getX() - mDownX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The activity finishes only on a real ACTION_UP past a third of the width, e.g.
                // dx 400 on a 1080-wide layout; a cancel or a shorter drag puts the content back
                // at 0.
                if (dx > getWidth() / 3f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mActivity.scrollToFinishActivity();
                } else {
                    content.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
