/*
 * Activity whose content can be dragged right from the left edge to close it. onCreate builds a
 * SwipeBackLayout, and onPostCreate, once the content view exists, moves that content into the
 * layout. A completed swipe calls scrollToFinishActivity, which finishes the activity.
 */
package pipi.weightlimit.swipebacklayout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 可以从左边缘滑动关闭的 Activity
 */
public class SwipeBackActivity extends FragmentActivity implements SwipeBackActivityBase {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        finish();
    }
}
