// Stand-in for the LoadMoreListView widget library (not served by any registry): a ListView that asks its listener for
// the next page when the last row comes into view, once per page until onLoadMoreComplete(), and never again after
// onLoadFinish().
package com.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore;
    private boolean mIsLoadFinished;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    /** The current page has arrived: the next one may be asked for. */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
    }

    /** Every page has arrived: no more are asked for. */
    public void onLoadFinish() {
        mIsLoadFinished = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadMoreListener == null || mIsLoadingMore || mIsLoadFinished) {
            return;
        }
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
