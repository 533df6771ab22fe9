/*
 * Starts a ViewPager on a middle page whose position is a multiple of pageSize. It also stops one
 * given parent from intercepting touches while a finger is down on the pager. pageSize must be set
 * before setAdapter, because the start position is computed only there.
 */
package pipi.weightlimit.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 可以向两边无限滑动的轮播 ViewPager, 配合 InfinitePagerAdapter 使用。
 * 设置适配器后停在中间、且对应真实第 0 页的位置 (真实页数由调用方写入 pageSize)。
 * 嵌在可滚动的父布局里时, 手指按在轮播上期间不让 setNestedpParent 给的父布局拦截滑动。
 */
public class InfiniteViewPager extends ViewPager {

    /** 真实页数 */
    public int pageSize;

    private ViewGroup mNestedParent;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedpParent(ViewGroup nestedParent) {
        mNestedParent = nestedParent;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter && pageSize > 0) {
            // 中间位置按真实页数对齐, 这样它正好是真实的第 0 页
            int middle = adapter.getCount() / 2;
            // The pageSize > 0 check avoids a modulo by zero. Example: a count of 1000 and
            // pageSize 3 give middle 500 and 500 % 3 = 2, so the pager starts at 498.
            setCurrentItem(middle - middle % pageSize, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mNestedParent != null) {
            int action = ev.getAction();
            // Every event except UP and CANCEL keeps the parent from intercepting; UP or CANCEL
            // lets it intercept again.
            mNestedParent.requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
