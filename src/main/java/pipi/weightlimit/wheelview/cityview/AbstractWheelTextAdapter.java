/*
 * Builds the view shown for one wheel item. getItem checks the index against the subclass's
 * getItemsCount, then reuses the given view or creates one through getView. It finds the TextView
 * through getTextView and fills it with getItemText and the text size. itemResourceId chooses
 * between a TextView made in code, which also gets a fixed style, and an inflated layout, which
 * keeps its own styling; itemTextResourceId locates the text inside that layout.
 */
package pipi.weightlimit.wheelview.cityview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器。每项的视图可以是代码生成的 TextView, 也可以由布局 itemResource 生成、
 * 文字放在其中 id 为 itemTextResource 的 TextView 里 (id 为 0 时布局本身就是 TextView)。
 * 子类给出条目个数和每项文字。
 */
public abstract class AbstractWheelTextAdapter {

    /** 条目视图由代码生成一个 TextView */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** 没有资源 */
    protected static final int NO_RESOURCE = 0;

    private static final int DEFAULT_TEXT_SIZE = 24;
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Default 24 sp. It is read in getItem on every call, so a change from setTextSize shows the
     * next time an item is built or reused.
     */
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 文字大小, 单位 sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * 第 index 项的视图; convertView 不为空时复用它。index 越界时返回 null。
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null instead of a view, so callers that draw the result must
        // pass an index from 0 to getItemsCount() - 1.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // A view is created only when none is passed in; a reused view keeps its structure,
            // and only its text and size are rewritten.
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        // When no TextView is found, the view is returned without any text set.
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            textView.setTextSize(textSize);
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    /**
     * 代码生成的 TextView 的样式: 居中、单行、粗体, 上下留白
     */
    private void configureTextView(TextView view) {
        // 8 dp converted to pixels; for example, density 2.0 gives 16 px of top and bottom
        // padding.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setPadding(0, padding, 0, padding);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    private TextView getTextView(View view, int textResource) {
        // Text resource 0 means the item view itself is the TextView; a root that is not a
        // TextView yields null.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        } else if (textResource != NO_RESOURCE) {
            return view.findViewById(textResource);
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            return new TextView(context);
        }
        // Inflating with attachToRoot false takes layout params from parent without adding the
        // view to it; WheelView passes null as parent.
        return inflater.inflate(resource, parent, false);
    }
}
