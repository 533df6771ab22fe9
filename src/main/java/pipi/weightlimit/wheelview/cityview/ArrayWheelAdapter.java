/*
 * Wheel adapter backed by an array: the item count is the array length, and each item's text is
 * its element's toString(), shown in a TextView made in code.
 */
package pipi.weightlimit.wheelview.cityview;

import android.content.Context;

/**
 * 数组做数据的滚轮适配器, 每项显示元素的 toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
