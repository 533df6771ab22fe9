/*
 * Callback that receives a single untyped object when something is dismissed.
 */
package pipi.weightlimit.pickerview.listener;


public interface OnDismissListener {
    void onDismiss(Object o);

}
