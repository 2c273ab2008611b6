package unnamed;

import android.view.MotionEvent;

public interface OnFlingListener {
    /**
     * Same parameter shape as GestureDetector's onFling: two events, then two floats.
     */
    boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2);
}
