/*
 * Contract for turning MotionEvents into gesture callbacks, and for reporting whether a scale or
 * drag is in progress.
 */
package talvevan.android.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();
	
	boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);
	
}
