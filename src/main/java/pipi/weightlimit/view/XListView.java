/*
 * ListView with a pull-down header made of a TextView whose layout height is the pull distance,
 * read and written through getHeaderHeight and setHeaderHeight. onTouchEvent grows the header
 * while the list is at its top. On release it either starts a refresh, which pins the header at
 * mRefreshHeight and calls the listener, or collapses the header to zero. mPullRefreshing blocks
 * further pulls until stopRefresh(). The footer is an empty, zero-height view, added once before
 * the first adapter is set.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部的 ListView。列表在顶部时向下拉, 头部跟着拉开; 拉过一定高度松手即进入刷新状态并回调
 * IXListViewListener.onRefresh(), 数据回来后调用 stopRefresh() 收起头部。
 * 列表除数据行外另有一个头部和一个底部 (底部高度为 0)。
 */
public class XListView extends ListView {

    /** 拉开多少高度(dp)后松手触发刷新 */
    private static final int REFRESH_HEIGHT_DP = 60;
    /** 手指移动距离与头部拉开高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private TextView mHeaderView;
    private View mFooterView;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mFooterAdded = false;
    /**
     * -1 means no gesture is being tracked; the next event seeds it, so the first deltaY of a
     * gesture is zero.
     */
    private float mLastY = -1;
    /**
     * Release threshold in pixels: 60 dp at density 3.0 is 180 px.
     */
    private int mRefreshHeight;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(0xff999999);
        // Starts at zero height, so the header is invisible until a pull opens it.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so the adapter's row 0 appears at list position 1.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new View(context);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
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
     * 关闭时头部不再响应下拉。
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses an open header at once. A refresh already running keeps mPullRefreshing
            // until stopRefresh().
            setHeaderHeight(0);
        }
    }

    /**
     * 刷新结束, 收起头部。
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        // Always collapses the header, even if it was never opened.
        setHeaderHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // Covers gestures whose DOWN this view did not see, for example after a child handled
            // it.
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used so the header's own growth does not shift the reference
                // point.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Runs only while the header row is the first visible position. Once the header is
                // open, upward moves (negative deltaY) also enter here and shrink it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: a 90 px finger move adds 90 / 1.8 = 50 px of header.
                    // setHeaderHeight keeps the result from going below zero.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    mHeaderView.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
                    // Consuming the move stops the list from scrolling while the header changes
                    // size.
                    return true;
                }
                break;
            default:
                // Every action other than DOWN and MOVE ends the gesture here, including UP and
                // CANCEL.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
                    // Strictly greater: releasing at exactly mRefreshHeight collapses the header
                    // instead of refreshing.
                    if (getHeaderHeight() > mRefreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // The header stays open at the threshold height while loading, until stopRefresh().
        setHeaderHeight(mRefreshHeight);
        mHeaderView.setText("正在加载...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        // This is the requested layout height set by setHeaderHeight, not the measured height.
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        params.height = height;
        // Setting the params again is what makes the list lay out the header at its new height.
        mHeaderView.setLayoutParams(params);
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
