/*
 * Supplies a wheel picker with its item count, the item at a position, and the position of a given
 * item.
 */
package pipi.weightlimit.pickerview.adapter;

public interface WheelAdapter<T> {

     int getItemsCount();

	 T getItem(int index);

    int indexOf(T o);

}
