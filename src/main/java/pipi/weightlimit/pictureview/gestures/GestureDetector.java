/*
 * Contract for feeding touch events in, asking whether a scale gesture is in progress, and
 * registering the listener that receives the results.
 */
package pipi.weightlimit.pictureview.gestures;

import android.view.MotionEvent;


public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

}
