/*
 * Converts dp and sp values to whole pixels using the application's display metrics. Positive
 * results are rounded, and a positive input never returns 0.
 */
package pipi.weightlimit.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import pipi.weightlimit.AppContext;

public class DimenUtil {
    public static int dp2px(float dpValue) {
        DisplayMetrics metrics = AppContext.getInstance().getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
        int result;
        // Any positive size gives at least 1 px. At density 1, 0.3dp gives 0.3px, which rounds to
        // 0 and is raised to 1. Zero or negative input gives 0.
        if (px > 0.0f) {
            result = Math.round(px);
            if (result == 0) {
                result = 1;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Same rounding as dp2px, but the value is scaled as sp, which also follows the user's font
     * scale.
     */
    public static int sp2px(float value) {
        DisplayMetrics metrics = AppContext.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics);
        int result;
        if (px > 0.0f) {
            result = Math.round(px);
            if (result == 0) {
                result = 1;
            }
        } else {
            result = 0;
        }
        return result;
    }


}
