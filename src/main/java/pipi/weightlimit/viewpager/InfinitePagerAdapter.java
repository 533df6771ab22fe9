/*
 * Wraps another PagerAdapter so a ViewPager sees many repeats of the wrapped pages in order.
 * Creating and destroying a page are passed through with the position reduced modulo the real
 * count, and matching views to objects is delegated unchanged.
 */
package pipi.weightlimit.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把一个普通 PagerAdapter 包成循环的: 页数放大 LOOP_COUNT 倍, 第 position 页取真实的第 position % 真实页数 页。
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /** 真实页数放大的倍数 (不用 Integer.MAX_VALUE, 免得 ViewPager 的滚动坐标溢出) */
    private static final int LOOP_COUNT = 1000;

    private PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    private int getRealCount() {
        return mAdapter.getCount();
    }

    @Override
    public int getCount() {
        // Example: 3 real pages give 3000 positions.
        return getRealCount() * LOOP_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: position 1004 with 3 real pages asks the wrapped adapter for page 1004 % 3 = 2.
        return mAdapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same modulo as instantiateItem, so each page is destroyed under the position it
        // was created with.
        mAdapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
