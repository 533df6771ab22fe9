/*
 * Lays out up to nine child ImageViews in a square block. setImagesData rebuilds the children
 * through the adapter, and onMeasure works out columns, rows and cell size and stores them in
 * fields. onLayout reads those fields, so it relies on a measure pass done with the same child
 * count.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 群头像: 把最多 9 个成员头像拼成一个方块。
 * 1 张占满; 2 到 4 张排成 2 列; 5 到 9 张排成 3 列。排不满的一行放在最上面并居中, 各行整体上下居中。
 * 每个小头像由 GroupAvatarViewAdapter 生成并显示。
 */
public class GroupAvatarView<T> extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int GAP_DP = 2;

    private GroupAvatarViewAdapter<T> mAdapter;
    private int mGap;
    private int mCellSize;
    private int mColumns;
    private int mRows;

    public GroupAvatarView(Context context) {
        super(context);
        // The gap in pixels is truncated: 2 dp at density 1.5 gives 3.
        mGap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    public GroupAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(GroupAvatarViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    /**
     * 设置头像数据, 超过 9 个只取前 9 个。需先设置适配器。
     */
    public void setImagesData(List<T> list) {
        // mAdapter is used without a null check, so setAdapter must be called first; a null list
        // also throws.
        int count = Math.min(list.size(), MAX_COUNT);
        // 适配器可能换了, 小头像都重新生成
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = mAdapter.generateImageView(getContext());
            addView(imageView);
            mAdapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is square at the given width; the cells use the shorter
        // side.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);

        int count = getChildCount();
        if (count == 0) {
            return;
        }
        mColumns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        mRows = (count + mColumns - 1) / mColumns;
        int side = Math.min(width, height);
        // Example: side 120 px, gap 3 and five children give 3 columns, 2 rows and cell (120 - 12)
        // / 3 = 36.
        mCellSize = (side - mGap * (mColumns + 1)) / mColumns;
        // Clamped at 0 so that a very small view does not produce a negative spec.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(mCellSize, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int top = (height - (mRows * mCellSize + (mRows - 1) * mGap)) / 2;
        // 第一行放不满一整行的那几个
        int firstRowCount = count - (mRows - 1) * mColumns;
        int index = 0;
        for (int row = 0; row < mRows; row++) {
            int inRow = row == 0 ? firstRowCount : mColumns;
            int left = (width - (inRow * mCellSize + (inRow - 1) * mGap)) / 2;
            for (int col = 0; col < inRow; col++) {
                int x = left + col * (mCellSize + mGap);
                int y = top + row * (mCellSize + mGap);
                getChildAt(index).layout(x, y, x + mCellSize, y + mCellSize);
                index++;
            }
        }
    }
}
