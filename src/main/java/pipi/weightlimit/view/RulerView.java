/*
 * Horizontal ruler whose ticks come either from a numeric range or from a list of labels. A
 * non-null mData selects the label mode in every tick helper. The position is held as a tick index
 * (mCurrentIndex) plus a pixel offset inside that tick (mDragOffset). Finger moves, flings and
 * snap-back animations all feed pixel deltas into doScroll, which turns the offset into whole-tick
 * steps and calls setIndex. setIndex is the only place that notifies onValueChange and onChanged.
 * One Scroller runs both the fling and the short snap-back; computeScroll advances it, and
 * mJustifying tells the two apart.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import java.util.List;

import pipi.weightlimit.activity.MainActivity;

/**
 * 横向刻度尺选择器: 刻度左右拖动 (可快速滑动), 正中的指针指向当前刻度, 松手后对齐到最近的刻度。
 * 刻度有两种给法:
 * 1. 数值刻度: setStartValue / setEndValue 给范围, 每个大刻度代表 setPartitionValue, 大刻度间距
 *    setPartitionWidthInDP, 其间分 setSmallPartitionCount 个小刻度。setmValue / setOriginValue +
 *    setOriginValueSmall 把指针放到某个大刻度及其后的第几个小刻度。指针所在刻度变化时回调
 *    OnValueChangeListener.onValueChange(大刻度的值, 其后第几个小刻度); 但 setIsTouchFlag(false)
 *    (没有值) 之后不回调, 直到用户再拖动尺子。
 * 2. 文字刻度: setData 给出每个刻度的文字, setSelectedValue 选中文字相同的刻度; 每 10 个刻度一个
 *    大刻度 (setDataModel(1)), 或文字是整数的刻度为大刻度 (默认)。拖动时回调 OnWheelScrollListener。
 */
public class RulerView extends View {

    /** 文字刻度时的刻度间距 (dp) */
    private static final int DATA_TICK_SPACING_DP = 10;
    /**
     * Length in milliseconds of the snap-back animation started by justify().
     */
    private static final int JUSTIFY_DURATION = 200;

    // 数值刻度
    private int mStartValue;
    private int mEndValue;
    private int mPartitionWidthInDP = 100;
    private int mPartitionValue = 1;
    private int mSmallPartitionCount = 10;
    private int mOriginValue;
    private int mOriginValueSmall;
    /**
     * Cleared by setIsTouchFlag(false) and set again on every ACTION_DOWN, so only a user drag
     * turns value callbacks back on.
     */
    private boolean mIsTouchFlag = true;
    private OnValueChangeListener mValueChangeListener;
    /**
     * Used only to reach the focused view and the input method service when a drag starts; null
     * skips hiding the keyboard.
     */
    private MainActivity mMainActivity;

    // 文字刻度
    private List<String> mData;
    /**
     * Used only in label mode, by isBigTick.
     */
    private int mDataModel = 0;
    private OnWheelScrollListener mScrollingListener;

    /** 指针所指的刻度 */
    private int mCurrentIndex = 0;
    /** 拖动中刻度相对 mCurrentIndex 位置向左移过的像素 */
    private float mDragOffset = 0;

    /**
     * Pixels per dp, used to turn the dp settings into pixels.
     */
    private float mDensity;
    private Paint mTickPaint;
    private Paint mTextPaint;
    private Paint mPointerPaint;
    private Scroller mScroller;
    /**
     * Scroller x from the previous computeScroll. Only the difference is passed to doScroll, so
     * the Scroller's own coordinates never matter.
     */
    private int mLastScrollX;
    /**
     * True while the Scroller runs the snap-back rather than a fling. It tells computeScroll what
     * comes next, and lets doScroll stop a fling, but not a snap-back, at either end.
     */
    private boolean mJustifying;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchX;
    /**
     * A release faster than this, in pixels per second, becomes a fling; a slower one snaps
     * straight back.
     */
    private int mMinFlingVelocity;

    public RulerView(Context context) {
        super(context);
        init(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(0xFF999999);
        mTickPaint.setStrokeWidth(mDensity);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF666666);
        // 14 sp, so the label size follows the user's font scale.
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setColor(0xFF4DC7A0);
        mPointerPaint.setStrokeWidth(2 * mDensity);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    // ---------- 数值刻度 ----------

    public void setStartValue(int startValue) {
        mStartValue = startValue;
        invalidate();
    }

    public void setEndValue(int endValue) {
        mEndValue = endValue;
        invalidate();
    }

    public void setPartitionWidthInDP(int partitionWidthInDP) {
        mPartitionWidthInDP = partitionWidthInDP;
        invalidate();
    }

    public void setPartitionValue(int partitionValue) {
        mPartitionValue = partitionValue;
        invalidate();
    }

    public void setSmallPartitionCount(int smallPartitionCount) {
        mSmallPartitionCount = smallPartitionCount;
        invalidate();
    }

    /**
     * 指针放到值为 value 的大刻度上
     */
    public void setmValue(int value) {
        mOriginValue = value;
        mOriginValueSmall = 0;
        moveToOrigin();
    }

    /**
     * 指针放到值为 originValue 的大刻度 (小刻度位置不变)
     */
    public void setOriginValue(int originValue) {
        mOriginValue = originValue;
        moveToOrigin();
    }

    /**
     * 指针放到当前大刻度之后的第 originValueSmall 个小刻度
     */
    public void setOriginValueSmall(int originValueSmall) {
        mOriginValueSmall = originValueSmall;
        moveToOrigin();
    }

    /**
     * false 表示尺子上没有值 (未记录或已清除): 指针位置的变化不再回调, 直到用户拖动尺子。
     */
    public void setIsTouchFlag(boolean isTouchFlag) {
        mIsTouchFlag = isTouchFlag;
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    /**
     * 拖动尺子时收起主界面上的软键盘
     */
    public void setMainActivity(MainActivity activity) {
        mMainActivity = activity;
    }

    private void moveToOrigin() {
        // Example: start 40, partition value 1, 10 small ticks, origin 60 and small 5 give (60 -
        // 40) / 1 * 10 + 5 = 205. Integer division drops any remainder, so an origin between two
        // big ticks lands on the lower one.
        int index = (mOriginValue - mStartValue) / mPartitionValue * mSmallPartitionCount + mOriginValueSmall;
        // Stops any running fling first, so computeScroll cannot move the pointer off the new
        // position.
        mScroller.forceFinished(true);
        mDragOffset = 0;
        // Clamped to the valid tick range. onValueChange fires only if the index actually changes
        // and mIsTouchFlag is set.
        setIndex(Math.max(0, Math.min(index, getTickCount() - 1)));
        invalidate();
    }

    // ---------- 文字刻度 ----------

    public void setData(List<String> data) {
        mData = data;
        // Resets the position without going through setIndex, so no onChanged is sent for the new
        // list. Passing null switches the ruler back to numeric mode.
        mCurrentIndex = 0;
        mDragOffset = 0;
        invalidate();
    }

    /**
     * 1: 每 10 个刻度一个大刻度; 0: 文字是整数 (不含小数点) 的刻度为大刻度
     */
    public void setDataModel(int dataModel) {
        mDataModel = dataModel;
        invalidate();
    }

    /**
     * 指针移到文字为 value 的刻度, 不回调; 没有这个文字时不动。
     */
    public void setSelectedValue(String value) {
        // Needs setData first. indexOf compares with equals, so with duplicate labels the first
        // match wins.
        int index = mData.indexOf(value);
        if (index >= 0) {
            mScroller.forceFinished(true);
            mDragOffset = 0;
            // Assigns the index directly instead of calling setIndex, which is why no listener is
            // called.
            mCurrentIndex = index;
            invalidate();
        }
    }

    public void setScrollingListener(OnWheelScrollListener listener) {
        mScrollingListener = listener;
    }

    // ---------- 刻度 ----------

    private int getTickCount() {
        if (mData != null) {
            return mData.size();
        }
        // Example: range 40..150, step 1, 10 small ticks gives 110 * 10 + 1 = 1101 ticks; the +1
        // is the tick at the end value itself.
        return (mEndValue - mStartValue) / mPartitionValue * mSmallPartitionCount + 1;
    }

    private float getTickSpacing() {
        if (mData != null) {
            return DATA_TICK_SPACING_DP * mDensity;
        }
        // Example: a 100 dp partition split into 10 small ticks on a density-2.0 screen gives 20
        // px between ticks.
        return mPartitionWidthInDP * mDensity / mSmallPartitionCount;
    }

    private boolean isBigTick(int index) {
        if (mData != null) {
            // Mode 1 marks every tenth index as big; otherwise a label with no decimal point, such
            // as "60" beside "60.5", is big.
            return mDataModel == 1 ? index % 10 == 0 : !mData.get(index).contains(".");
        }
        return index % mSmallPartitionCount == 0;
    }

    private String getLabel(int index) {
        if (mData != null) {
            return mData.get(index);
        }
        // Integer division maps a tick to the big tick at or before it. onDraw calls this only for
        // big ticks, where the remainder is zero.
        return String.valueOf(mStartValue + index / mSmallPartitionCount * mPartitionValue);
    }

    /**
     * 换到第 index 个刻度, 并按设置回调
     */
    private void setIndex(int index) {
        // The early return stops repeated doScroll calls within one tick from sending callbacks
        // again.
        if (index == mCurrentIndex) {
            return;
        }
        int old = mCurrentIndex;
        mCurrentIndex = index;
        if (mData == null && mIsTouchFlag && mValueChangeListener != null) {
            mValueChangeListener.onValueChange(mStartValue + index / mSmallPartitionCount * mPartitionValue,
                    index % mSmallPartitionCount);
        }
        if (mData != null && mScrollingListener != null) {
            // old was saved before the index changed, so listeners get the previous and new
            // labels, not indexes.
            mScrollingListener.onChanged(this, mData.get(old), mData.get(index));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getTickCount();
        if (count <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float spacing = getTickSpacing();
        float centerX = width / 2f;
        float smallTick = height * 0.2f;
        float bigTick = height * 0.4f;

        canvas.drawLine(0, 0, width, 0, mTickPaint);
        // 只画屏幕内的刻度
        int half = (int) (centerX / spacing) + 2;
        int from = Math.max(0, mCurrentIndex - half);
        int to = Math.min(count - 1, mCurrentIndex + half);
        for (int i = from; i <= to; i++) {
            // Each tick is placed by its distance in ticks from the current one; subtracting
            // mDragOffset shifts the whole ruler left as the offset grows.
            float x = centerX + (i - mCurrentIndex) * spacing - mDragOffset;
            if (isBigTick(i)) {
                canvas.drawLine(x, 0, x, bigTick, mTickPaint);
                // The label sits under the big tick, with a baseline 1.2 text heights below its
                // end.
                canvas.drawText(getLabel(i), x, bigTick + mTextPaint.getTextSize() * 1.2f, mTextPaint);
            } else {
                canvas.drawLine(x, 0, x, smallTick, mTickPaint);
            }
        }
        // The pointer is fixed at the centre; only the ticks move under it.
        canvas.drawLine(centerX, 0, centerX, height * 0.5f, mPointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no ticks, the event is consumed and no velocity tracker is created.
        if (getTickCount() <= 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mJustifying = false;
                mLastTouchX = event.getX();
                // Any touch turns back on the value callbacks that setIsTouchFlag(false) stopped.
                mIsTouchFlag = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                hideKeyboard();
                if (mScrollingListener != null) {
                    mScrollingListener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastTouchX;
                mLastTouchX = event.getX();
                // A finger moving right (dx > 0) carries the ticks right, which is a negative
                // offset in doScroll's terms.
                doScroll(-dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, the same unit as mMinFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocityX) > mMinFlingVelocity) {
                    mLastScrollX = 0;
                    // The velocity is negated to match doScroll's sign. The fling starts at 0 with
                    // very wide bounds, so doScroll is what stops it at the ends.
                    mScroller.fling(0, 0, -velocityX, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                    invalidate();
                } else {
                    // A slow release animates the offset back to zero.
                    justify();
                }
                break;
        }
        return true;
    }

    private void hideKeyboard() {
        if (mMainActivity != null && mMainActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 刻度向左移 delta 像素 (负数向右); 越过半个刻度就换到相邻刻度, 两端不能拖出去。
     */
    private void doScroll(float delta) {
        int count = getTickCount();
        float spacing = getTickSpacing();
        mDragOffset += delta;
        int index = mCurrentIndex;
        // Example: spacing 20 px and offset 35. The first loop steps twice (35 to 15 to -5), so
        // the index grows by 2 and the ticks end up 5 px right of centre.
        while (mDragOffset > spacing / 2 && index < count - 1) {
            mDragOffset -= spacing;
            index++;
        }
        while (mDragOffset < -spacing / 2 && index > 0) {
            mDragOffset += spacing;
            index--;
        }
        // Past either end, the offset is zeroed so the ruler cannot be dragged off. A fling is
        // stopped there; a running snap-back is left to finish.
        if ((index == 0 && mDragOffset < 0) || (index == count - 1 && mDragOffset > 0)) {
            mDragOffset = 0;
            if (!mJustifying) {
                mScroller.forceFinished(true);
            }
        }
        setIndex(index);
        invalidate();
    }

    /**
     * 动画对齐到当前刻度
     */
    private void justify() {
        if (mDragOffset == 0) {
            scrollFinished();
            return;
        }
        mJustifying = true;
        mLastScrollX = 0;
        // Scrolls by minus the rounded offset to bring the current tick back to centre. Any
        // rounded-off fraction is cleared when computeScroll zeroes mDragOffset at the end.
        mScroller.startScroll(0, 0, -Math.round(mDragOffset), 0, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing. It steps the Scroller and applies the change since the last step.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int delta = x - mLastScrollX;
            mLastScrollX = x;
            if (delta != 0) {
                doScroll(delta);
            }
            if (mScroller.isFinished()) {
                if (mJustifying) {
                    mDragOffset = 0;
                    scrollFinished();
                } else {
                    // A finished fling is always followed by a snap-back, so the pointer comes to
                    // rest on a tick.
                    justify();
                }
            } else {
                // Asks for another frame so this method runs again.
                postInvalidate();
            }
        }
    }

    /**
     * Ends both a plain release and a snap-back. onScrollingFinished is sent in either mode
     * whenever a listener is set.
     */
    private void scrollFinished() {
        mJustifying = false;
        invalidate();
        if (mScrollingListener != null) {
            mScrollingListener.onScrollingFinished(this);
        }
    }

    /**
     * 数值刻度的指针变化
     */
    public interface OnValueChangeListener {
        /**
         * @param intVal 指针所在 (或之前) 的大刻度的值
         * @param fltval 指针在该大刻度之后的第几个小刻度
         */
        void onValueChange(int intVal, int fltval);
    }

    /**
     * 文字刻度的拖动
     */
    public interface OnWheelScrollListener {
        /**
         * Sent on every ACTION_DOWN, in numeric and label mode alike; only onChanged is limited to
         * label mode.
         */
        void onScrollingStarted(RulerView wheel);

        void onScrollingFinished(RulerView wheel);

        /**
         * oldValue、newValue 为刻度文字
         */
        void onChanged(RulerView wheel, Object oldValue, Object newValue);
    }
}
