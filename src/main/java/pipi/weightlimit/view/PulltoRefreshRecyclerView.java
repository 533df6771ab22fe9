/*
 * Vertical list built entirely in code: a SwipeRefreshLayout wraps a RecyclerView with a
 * LinearLayoutManager, and both fill this LinearLayout. A pull-down gesture becomes onRefresh, and
 * scrolling up with the last row visible becomes onLoadMore, guarded by three flags:
 * mPullLoadMoreEnable, mIsLoadingMore and mIsLoadFinish. The caller must call
 * setLoadMoreCompleted() after each load, or no further load-more fires. Nothing in this class
 * clears mIsLoadFinish, so once onLoadFinish() is called, load-more stays off for the life of the
 * view.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 可下拉刷新、滑到底部自动加载更多的 RecyclerView (纵向列表)。
 * 刷新和加载更多都通过 RefreshLoadMoreListener 回调; 一次加载结束后调用 setLoadMoreCompleted(),
 * 全部加载完后调用 onLoadFinish(), 之后不再加载更多。
 */
public class PulltoRefreshRecyclerView extends LinearLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RefreshLoadMoreListener mListener;
    private boolean mPullLoadMoreEnable = true;
    /**
     * True from the moment onLoadMore is sent until setLoadMoreCompleted(); it stops the stream of
     * scroll events from asking for the same page twice.
     */
    private boolean mIsLoadingMore = false;
    private boolean mIsLoadFinish = false;

    public PulltoRefreshRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PulltoRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    // A refresh resets neither mIsLoadingMore nor mIsLoadFinish, and the spinner
                    // keeps turning until setLoadMoreCompleted() stops it.
                    mListener.onRefresh();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 向上滑且最后一行已露出时加载下一页
                if (dy > 0 && mPullLoadMoreEnable && !mIsLoadingMore && !mIsLoadFinish
                        && mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.getItemCount() - 1) {
                    // The flag is set even when no listener is registered, so load-more stays
                    // blocked until setLoadMoreCompleted().
                    mIsLoadingMore = true;
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        // Disables only the pull gesture; load-more is switched separately by
        // setPullLoadMoreEnable.
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void setPullLoadMoreEnable(boolean enable) {
        mPullLoadMoreEnable = enable;
    }

    public void setRefreshLoadMoreListener(RefreshLoadMoreListener listener) {
        mListener = listener;
    }

    /**
     * 本次刷新或加载结束
     */
    public void setLoadMoreCompleted() {
        mIsLoadingMore = false;
        // Also stops the refresh spinner, so this one call ends either a refresh or a load-more.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 数据已全部加载, 不再加载更多
     */
    public void onLoadFinish() {
        // One-way switch: the scroll check then never calls onLoadMore again.
        mIsLoadFinish = true;
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface RefreshLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
