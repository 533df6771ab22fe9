/*
 * A horizontal ruler that maps its scroll offset linearly onto an integer range [beginValue,
 * endValue]. initLayout() must run first: it fills the child LinearLayout with a half-screen
 * spacer, one padded ImageView per drawable id, and a second spacer. It also records the screen
 * width. onOverScrolled() turns each scroll position into a value for the listener, and
 * scrollToValue() runs the same mapping in reverse.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RulerScrollView extends HorizontalScrollView{

    /**
     * Display width in pixels, read when a spacer is created; it stays 0 until initLayout() runs.
     */
    private int screenWidth;
    private LinearLayout imagesLayout;
    private LinearLayout emptyLayout;
    private int beginValue;
    private int endValue;
    /**
     * Scrollable span: child width minus screen width. It is recomputed on each use because the
     * child's width is known only after layout.
     */
    private int totalWidth;

    private OnScaleListener mListener;

    public RulerScrollView(Context context) {
        this(context,null);
    }

    public RulerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RulerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    

    /**
     * Example: begin 30, end 150, totalWidth 1200 and scrollX 600 give 30 + 120*600/1200 = 90.
     * Multiplying before dividing keeps integer precision.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        totalWidth = imagesLayout.getWidth()-screenWidth;
        if (mListener!=null) {
            final int value = beginValue + (endValue-beginValue)* scrollX / totalWidth;
            mListener.onScaleChanged(value);
        }
    }

    /**
     * Requires child 0 to be a LinearLayout. Each call appends more views to it, so it should run
     * once.
     */
    public void initLayout(Context mContext, int[] imageDrawableIds, int beginValue, int endValue) {
        imagesLayout= (LinearLayout) getChildAt(0);
        this.beginValue = beginValue;
        this.endValue = endValue;
        setEmptyLayout(mContext);
        setImageLayout(mContext,imageDrawableIds);
        // The two half-screen spacers add one screen width, which totalWidth subtracts again, so
        // the scroll range covers the image cells.
        setEmptyLayout(mContext);
    }

    /**
     * Inverse of the mapping in onOverScrolled: value 90 with begin 30, end 150 and totalWidth
     * 1200 gives (60/120)*1200 = 600. The float division keeps the fraction, and the result is
     * truncated to an int.
     */
    public void scrollToValue(int value) {
        totalWidth = imagesLayout.getWidth()-screenWidth;
        final int scrollX = (int) (((float) (value-beginValue)/(endValue-beginValue))*totalWidth);
        smoothScrollTo(scrollX,0);
    }

    private void setEmptyLayout(Context mContext) {
        emptyLayout = createEmptyLayout(mContext);
        imagesLayout.addView(emptyLayout);
    }

    private LinearLayout createEmptyLayout(Context mContext) {
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        LinearLayout emptyLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLayout.setLayoutParams(params);
        return emptyLayout;
    }

    private void setImageLayout(Context mContext, int[] imageDrawableIds) {
        for (int imageId:imageDrawableIds) {
            LinearLayout imageLayout = createImageLayout(mContext);
            ImageView imageView = (ImageView) imageLayout.getChildAt(0);
            imageView.setImageResource(imageId);
            imagesLayout.addView(imageLayout);
        }
    }

    private LinearLayout createImageLayout(Context mContext) {
        LinearLayout imageLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayout.setLayoutParams(params);
        // Each image sits inside its own wrapper with 10 px padding on every side, so neighbouring
        // ticks are spaced apart.
        imageLayout.setPadding(10,10,10,10);
        ImageView mImageView = new ImageView(mContext);
        mImageView.setLayoutParams(params);
        imageLayout.addView(mImageView);
        return imageLayout;
    }

    /**
     * Changing the range does not scroll; it only affects the next mapping in either direction.
     */
    public void setBeginValue(int beginValue) {
        this.beginValue = beginValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public void setOnScaleListener(OnScaleListener mListener) {
        this.mListener = mListener;
    }

    public interface OnScaleListener{
        void onScaleChanged(int value);
    }
}
