/*
 * Grid that measures tall enough for all of its rows, so none are clipped inside a scrolling
 * parent; both constructors only pass through to GridView.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在列表项中的打卡日历网格, 显示全部行。
 */
public class OptimizeGridView extends GridView {

    public OptimizeGridView(Context context) {
        super(context);
    }

    public OptimizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 放在 ScrollView 里时按全部内容的高度测量, 不再自己滚动。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size inside the bits a MeasureSpec leaves beside its
        // mode, and AT_MOST lets GridView add up every row's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
