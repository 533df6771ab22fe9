/*
 * Reads the display height in pixels once, in the constructor, from the activity's default
 * display; getHeight returns that stored value.
 */
package pipi.weightlimit.wheelview.cityview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸 (像素)
 */
public class ScreenInfo {
    private int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
