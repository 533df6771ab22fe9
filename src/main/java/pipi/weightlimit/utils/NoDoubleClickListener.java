/*
 * Filters list item clicks for each listener instance: a click reaches onNoDoubleClick only if
 * more than 1000 ms have passed since the last accepted click.
 */
package pipi.weightlimit.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表项点击防抖: 距上次被接受的点击 1000 ms 以内的点击被丢弃, 与 NoFastClickListener 相同.
 */
public abstract class NoDoubleClickListener implements AdapterView.OnItemClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // After an accepted click at t, a click at t+600 is dropped and does not reset the timer,
        // and one at t+1001 passes; the first click always passes because the field starts at 0.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(parent, view, position, id);
        }
    }

    public abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
}
