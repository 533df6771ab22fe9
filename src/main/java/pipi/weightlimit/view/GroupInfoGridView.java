/*
 * Makes a GridView inside a ScrollView measure every row instead of only a scrolling window.
 */
package pipi.weightlimit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在 ScrollView 中的成员/图片网格, 显示全部行。
 */
public class GroupInfoGridView extends GridView {

    public GroupInfoGridView(Context context) {
        super(context);
    }

    public GroupInfoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 放在 ScrollView 里时按全部内容的高度测量, 不再自己滚动。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits; AT_MOST with that size lets the grid add up all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
