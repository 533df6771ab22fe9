/*
 * Maps a gravity and a direction (in or out) to a slide animation resource id, and returns -1 when
 * nothing matches.
 */
package pipi.weightlimit.pickerview.utils;

import android.view.Gravity;

import pipi.weightlimit.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId = INVALID;
        // Only Gravity.BOTTOM matches, so any other gravity leaves resId at INVALID and callers
        // must check for -1.
        switch (gravity) {
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return resId;
    }

}
