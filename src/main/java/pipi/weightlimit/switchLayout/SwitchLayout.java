/*
 * Shows its children as full-size pages laid side by side and scrolls between them, either by
 * finger or through snapToScreen. Touches pass through onInterceptTouchEvent until a horizontal
 * move exceeds the touch slop. onTouchEvent then scrolls directly, and on release picks a page
 * from the fling speed or the position. Page changes animate through a Scroller that computeScroll
 * advances each frame, and every snap reports the chosen page index to the listener.
 */
package pipi.weightlimit.switchLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向排开的整屏页面 (每个子视图一页), 左右滑动或调用 snapToScreen 切换。
 * 每次停到一页都回调 OnViewChangeListener.onViewChange(页号); 在最后一页继续向左滑, 回调的页号为子视图个数
 * (即"最后一页之后")。
 */
public class SwitchLayout extends ViewGroup {

    /** 快速滑动翻页的最小速度 (像素/秒) */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Drives the snap animation; onTouchEvent aborts it on a new down, and onInterceptTouchEvent
     * treats an unfinished scroll as an ongoing drag.
     */
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mDownX;
    private boolean mIsBeingDragged = false;
    private OnViewChangeListener mOnViewChangeListener;

    public SwitchLayout(Context context) {
        super(context);
        init(context);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every child is forced to exactly this view's size, so each page fills one screen.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children are placed left to right from x = 0; with none GONE, page i starts at i
        // times the width, which snapToScreen relies on.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    /**
     * 滚动到第 whichScreen 页 (超出范围的取最近的一页) 并回调页号。
     */
    public void snapToScreen(int whichScreen) {
        // Clamps the index to the valid range: with 3 pages, 5 becomes 2 and -1 becomes 0; with no
        // children the upper bound is -1, so the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int destX = whichScreen * getWidth();
        if (getScrollX() != destX) {
            int delta = destX - getScrollX();
            // The duration is twice the distance in milliseconds, e.g. 1080 px takes 2160 ms; the
            // listener is still called when no scroll is needed.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        mCurScreen = whichScreen;
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange(mCurScreen);
        }
    }

    /**
     * 松手时按当前位置停到最近的一页
     */
    private void snapToDestination() {
        int width = getWidth();
        // Adding half a width rounds to the nearest page: width 1000 and scrollX 1600 give (1600 +
        // 500) / 1000 = 2.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step scrolls to the Scroller's current offset and requests
        // another frame until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mDownX = ev.getX();
                // A down during a running snap is taken at once, so the finger can catch the
                // moving page.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the intercepted drag.
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created on the first event and recycled on up or cancel, so each gesture
        // gets its own.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // 不能拖出第一页左边和最后一页右边
                int maxX = (getChildCount() - 1) * getWidth();
                int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                scrollTo(newX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, matching SNAP_VELOCITY; a positive
                // velocity means the finger moved right, so the previous page is chosen.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen == getChildCount() - 1) {
                    // 在最后一页还向左滑
                    if (mOnViewChangeListener != null) {
                        // Reports the child count, one past the last index, and starts no snap, so
                        // the scroll position stays where the drag left it.
                        mOnViewChangeListener.onViewChange(getChildCount());
                    }
                } else {
                    snapToDestination();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
        }
        return true;
    }
}
