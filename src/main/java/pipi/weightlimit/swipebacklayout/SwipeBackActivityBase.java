/*
 * Contract for an activity that exposes its swipe-back layout, can turn swipe-back on or off, and
 * can scroll out to finish.
 */
package pipi.weightlimit.swipebacklayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
