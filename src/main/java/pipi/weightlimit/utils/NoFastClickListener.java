/*
 * Click listener that forwards a click to noFastClick only when more than one second has passed
 * since the last forwarded click.
 */
package pipi.weightlimit.utils;

import android.view.View;

public abstract class NoFastClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime=0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Dropped clicks do not move lastClickTime. For clicks at 5000, 5800 and 6001 ms, the
        // first and third are forwarded.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            noFastClick(v);
        }
    }

    public abstract void noFastClick(View v);
}
