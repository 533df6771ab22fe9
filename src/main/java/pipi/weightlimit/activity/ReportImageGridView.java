/*
 * Grid view that measures itself to the full height of all its rows, so it can sit inside a
 * scrolling parent.
 */
package pipi.weightlimit.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 餐卡页的图片网格, 嵌在 ScrollView 中, 显示全部图片。
 */
public class ReportImageGridView extends GridView {

    public ReportImageGridView(Context context) {
        super(context);
    }

    public ReportImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 放在 ScrollView 里时按全部内容的高度测量, 不再自己滚动。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size that fits a MeasureSpec's size bits. AT_MOST lets the grid take only
        // the height its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
