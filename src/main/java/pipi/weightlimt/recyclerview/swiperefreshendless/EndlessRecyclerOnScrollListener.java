/*
 * Tracks the item count across scroll callbacks. mLoading blocks further requests until the
 * adapter count grows past mPreviousTotal. After that, a downward scroll close to the end asks for
 * the next page.
 */
package pipi.weightlimt.recyclerview.swiperefreshendless;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 向末尾滚动到离末尾不足 VISIBLE_THRESHOLD 行时回调 onLoadMore(下一页页码)。
 * 只在向末尾滚动 (dy > 0) 时判断, 布局完成时的回调 (dy 为 0) 不会触发, 以免与页面自己发出的第一页请求重复。
 * 回调后等到列表行数增加 (上一页数据已到) 才会再次回调; 行数不再增加即视为没有更多数据。
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager mLayoutManager;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    /**
     * Page 1 is treated as already loaded by the screen, so the first onLoadMore receives 2.
     */
    private int mCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        // Example: 50 items, 8 visible and first visible 38 give 50 - 8 = 42 <= 43, so the next
        // page is requested.
        if (dy > 0 && !mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
