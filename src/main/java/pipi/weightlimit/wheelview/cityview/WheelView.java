/*
 * Draws a vertical wheel without child views. onDraw asks the adapter for item views, lays each
 * out at item height and paints it shifted by its distance from mCurrentItem plus
 * mScrollingOffset. Touch moves, fling steps and settle animations all feed pixel deltas into
 * doScroll, which moves the offset and steps mCurrentItem whenever the offset passes half an item.
 * Fling and justify share one Scroller. mJustifying tells scrollFinished which of them ended: a
 * finished fling is followed by a justify, and a finished justify resets the offset.
 */
package pipi.weightlimit.wheelview.cityview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器。当前项画在正中 (上下两条线之间), 上下各露出若干项, 共 setVisibleItems 项
 * (小于 1 时按 5 项)。上下拖动或快速滑动换项, 松手后对齐到最近的一项。
 * 当前项每次改变 (拖动中或 setCurrentItem) 都回调 OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    /**
     * Length of the settle animation in milliseconds, passed to Scroller.startScroll.
     */
    private static final int JUSTIFY_DURATION = 200;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    /**
     * A value of 0 or less makes onDraw measure again and makes onTouchEvent ignore touches.
     */
    private int mItemHeight = 0;
    /** 内容相对当前项位置的偏移, 向下为正 */
    private int mScrollingOffset = 0;
    /**
     * Called in the order they were added, from changeCurrentItem, both while dragging and from
     * setCurrentItem.
     */
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private Scroller mScroller;
    /**
     * Last Scroller y seen by computeScroll. It is reset to 0 before each fling or justify,
     * because both start at y 0.
     */
    private int mLastScrollY;
    /**
     * True while the Scroller runs a justify rather than a fling.
     */
    private boolean mJustifying;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    private int mMinFlingVelocity;

    /** 画条目用的视图, 每次绘制时复用 */
    private List<View> mItemViews = new ArrayList<View>();
    private Paint mLinePaint;
    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mLinePaint = new Paint();
        mLinePaint.setColor(0xFFC9C9C9);
        // The line width is 1 dp, which equals the density in pixels.
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // The shadows fade from mostly opaque white at the edges to fully transparent toward the
        // center.
        int[] shadowColors = new int[]{0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF};
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
    }

    public void setVisibleItems(int count) {
        // Counts below 1 are stored as given; getShownItems falls back to 5 wherever the count is
        // used.
        mVisibleItems = count;
        requestLayout();
    }

    /**
     * 换适配器。当前项的下标不变, 调用方需要时自行 setCurrentItem。
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        // The cached views came from the old adapter, so they are dropped. mItemHeight is reset so
        // that the new first item decides the height.
        mItemViews.clear();
        mItemHeight = 0;
        mScrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 选中第 index 项; 下标越界或没有数据时不变。当前项变了就回调监听。
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
            return;
        }
        // Drops any partial scroll so the chosen item sits exactly between the lines.
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // The same index fires no listener, so setCurrentItem(getCurrentItem()) is silent.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getShownItems() {
        return mVisibleItems > 0 ? mVisibleItems : DEF_VISIBLE_ITEMS;
    }

    /**
     * 条目高度取第一项视图按 width 测出的高度; 没有数据时用默认高度。
     */
    private int measureItemHeight(int width) {
        if (getItemsCount() == 0) {
            // 40 dp in pixels, for example 80 px at density 2.0.
            return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        // Only item 0 is measured, and its height is used for every item.
        View view = mAdapter.getItem(0, null, null);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemHeight = measureItemHeight(width);
        // resolveSize lets an EXACTLY or AT_MOST height from the parent override item height times
        // shown items; 5 items of 40 px ask for 200 px.
        int height = resolveSize(mItemHeight * getShownItems(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mItemHeight <= 0) {
            mItemHeight = measureItemHeight(width);
        }
        // Top of the center slot: with height 200 and item height 40 it is 80, so the center item
        // spans 80 to 120.
        int centerTop = (height - mItemHeight) / 2;
        int count = getItemsCount();
        // One extra item is drawn on each side so a partly scrolled-in item still appears: 5 shown
        // items give half 3, drawing current-3 to current+3.
        int half = getShownItems() / 2 + 1;
        int slot = 0;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            // Views are reused by slot order, so slot k holds whichever item landed in it on the
            // last draw. The cache grows only when more slots are drawn than ever before.
            View convertView = slot < mItemViews.size() ? mItemViews.get(slot) : null;
            View view = mAdapter.getItem(i, convertView, null);
            if (convertView == null) {
                mItemViews.add(view);
            }
            slot++;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, mItemHeight);
            // Example: current 5, item 4, offset 10, centerTop 80 and height 40 give top = 80 - 40
            // + 10 = 50.
            int top = centerTop + (i - mCurrentItem) * mItemHeight + mScrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }

        // 上下渐隐, 中间两条线标出当前项
        int shadowHeight = centerTop;
        // The two shadows cover everything above and below the center slot.
        mTopShadow.setBounds(0, 0, width, shadowHeight);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, height - shadowHeight, width, height);
        mBottomShadow.draw(canvas);
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, width, centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even in these cases, so the event still counts as handled.
        if (!isEnabled() || getItemsCount() == 0 || mItemHeight <= 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling or justify and takes over from where it
                // stopped.
                mScroller.forceFinished(true);
                mJustifying = false;
                mLastTouchY = event.getY();
                // Keeps scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated to int, and mLastTouchY moves only when the delta is
                // nonzero, so moves under one pixel add up until they reach a whole pixel.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    mLastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second. The tracker is recycled here, and a new one is
                // obtained on the next touch.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocityY) > mMinFlingVelocity) {
                    mLastScrollY = 0;
                    // The fling starts at y 0 with nearly unbounded limits; doScroll, not the
                    // Scroller, stops it at either end.
                    mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 内容移动 delta 像素; 越过半项就换到相邻的一项, 两端不能拖出去。
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        mScrollingOffset += delta;
        // A positive offset means the content moved down, so the item above becomes current. With
        // height 40, an offset of 25 exceeds 20, becomes -15, and the current item goes back by
        // one.
        while (mScrollingOffset > mItemHeight / 2 && mCurrentItem > 0) {
            mScrollingOffset -= mItemHeight;
            changeCurrentItem(mCurrentItem - 1);
        }
        while (mScrollingOffset < -mItemHeight / 2 && mCurrentItem < count - 1) {
            mScrollingOffset += mItemHeight;
            changeCurrentItem(mCurrentItem + 1);
        }
        // At the first or last item, scrolling past the end is clamped to 0 and a fling is
        // stopped; a running justify is left to finish.
        if ((mCurrentItem == 0 && mScrollingOffset > 0) || (mCurrentItem == count - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
            if (!mJustifying) {
                mScroller.forceFinished(true);
            }
        }
        invalidate();
    }

    /**
     * 动画回到当前项的正中
     */
    private void justify() {
        if (mScrollingOffset == 0) {
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        // Animates by -offset; for example, an offset of 12 scrolls -12 and ends centered.
        mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the Scroller is done, so a finished animation is
        // handled only once.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // The Scroller reports absolute positions; subtracting the last one turns them into
            // the step that doScroll needs.
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (mScroller.isFinished()) {
                scrollFinished();
            } else {
                // Requests another frame so computeScroll runs again.
                postInvalidate();
            }
        }
    }

    private void scrollFinished() {
        if (mJustifying) {
            mJustifying = false;
            // Forces the offset to exactly 0, however the deltas ended.
            mScrollingOffset = 0;
            invalidate();
        } else {
            // A fling ended, so the wheel settles on the nearest item.
            justify();
        }
    }
}
