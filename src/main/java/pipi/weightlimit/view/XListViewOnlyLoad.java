/*
 * ListView with one footer, a tappable TextView that both shows the load state and starts loading.
 * Loading begins from a footer tap or when scrolling comes to rest with the footer as the last
 * visible row. Both paths go through startLoadMore, whose two flags refuse the call when loading
 * is disabled or already running. The view registers itself as its own scroll listener, so a
 * caller's setOnScrollListener would replace it and end scroll-triggered loading.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 只有"加载更多"底部的 ListView (没有头部, 行号与数据下标一致)。
 * 滑到最后一行停下, 或点击底部, 都回调 IXListViewListener.onLoadMore(); 数据回来后调用 stopLoadMore()。
 */
public class XListViewOnlyLoad extends ListView implements AbsListView.OnScrollListener {

    private TextView mFooterView;
    private IXListViewListener mListener;
    /**
     * Starts off, so the footer is hidden and nothing loads until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mFooterAdded = false;

    public XListViewOnlyLoad(Context context) {
        super(context);
        init(context);
    }

    public XListViewOnlyLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 15 dp of vertical padding, converted to pixels.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setTextColor(0xff999999);
        mFooterView.setText("查看更多");
        // Hidden until setPullLoadEnable(true).
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次, 且要在 setAdapter 之前加
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 打开时显示底部, 关闭时隐藏底部且不再加载更多。
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Turning loading off does not reset mPullLoading; a load already under way still needs
        // stopLoadMore().
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载结束, 底部恢复为"查看更多"。
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setText("查看更多");
    }

    private void startLoadMore() {
        // Ignores taps and scroll stops while a load is running, so each page is requested once.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        // The footer text changes before the callback, so a listener that finishes at once can set
        // it back with stopLoadMore().
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 手指滑动后停在最后一行 (底部可见) 时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getCount() > getFooterViewsCount() && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
