/*
 * Callback that reports the index of the newly selected item.
 */
package pipi.weightlimit.pickerview.listener;


public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
