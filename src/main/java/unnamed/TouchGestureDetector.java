/*
 * Turns the raw touch events of a view into drag, pinch and double-tap callbacks. onTouch drives a
 * small state machine: a first finger down starts a drag, a second finger switches to zoom, and
 * each move in zoom reports a scale ratio and then also the drag delta of the first pointer.
 * lastX/lastY and prevSpan carry the previous position and finger spacing between events, so every
 * callback reports the change since the prior event. On lifting the last finger, a short and
 * nearly still press counts as a tap, and two taps close enough together fire a double tap. A
 * listener left null just skips its callback.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class TouchGestureDetector implements View.OnTouchListener {
    /**
     * Milliseconds between two taps, measured with System.currentTimeMillis, below which they form
     * a double tap.
     */
    public static final float DOUBLE_TAP_INTERVAL = 280;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_IDLE = 0;
    /**
     * Maximum distance in pixels between down and up for a press to still count as a tap.
     */
    public static final float TAP_SLOP = 5;
    public static final long TAP_TIMEOUT = 500;
    public enum TouchState {
        NONE, ZOOM, DRAG
    }

    public DragListener dragListener;
    public PinchListener pinchListener;
    public TouchState state = TouchState.NONE;
    public float lastX;
    public float lastY;
    /**
     * Pointer position saved on pointer-index-0 down and restored into lastX/lastY when that
     * pointer lifts.
     */
    public float secondX;
    public float secondY;
    public float prevSpan;
    public float downX;
    public float downY;
    public long lastTapTime;
    public DoubleTapListener doubleTapListener;

    public interface PinchListener {
        void onPinch(float scale, PointF center);
    }


    public interface DoubleTapListener {
        void onDoubleTap(float x, float y);
    }

    public interface DragListener {
        void onDragStart(float x, float y);
        void onDrag(float dx, float dy);
        void onDragEnd(float x, float y);
    }

    /**
     * Distance between pointers 0 and 1, or 0 with fewer than two: pointers at (0,0) and (30,40)
     * give 50.
     */
    public final float spacing(MotionEvent event) {
        return event.getPointerCount() < 2 ? 0f : PointF.length(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Reports movement since the last stored position and then stores the new one, so deltas are
     * incremental: last (100,100) and now (110,95) gives onDrag(10,-5).
     */
    public final void dispatchDrag(MotionEvent motionEvent) {
        float x = motionEvent.getX(0);
        float y = motionEvent.getY(0);
        if (this.dragListener != null) {
            this.dragListener.onDrag(x - this.lastX, y - this.lastY);
        }
        this.lastX = x;
        this.lastY = y;
    }

    public final void endDrag() {
        if (this.dragListener != null) {
            this.dragListener.onDragEnd(this.lastX, this.lastY);
        }
    }

    /**
     * Both limits must hold: held 300 ms and moved from (10,10) to (13,14), a distance of 5, fails
     * the slop test, while a distance of 4.9 passes.
     */
    public final boolean isTap(MotionEvent upEvent, float downX, float downY, float upX, float upY) {
        if (upEvent == null) {
            return false;
        }
        return upEvent.getEventTime() - upEvent.getDownTime() < TAP_TIMEOUT && PointF.length(downX - upX, downY - upY) < TAP_SLOP;
    }


    public final void startDrag(MotionEvent motionEvent) {
        this.lastX = motionEvent.getX(0);
        this.lastY = motionEvent.getY(0);
        if (this.dragListener != null) {
            this.dragListener.onDragStart(this.lastX, this.lastY);
        }
    }

    public final void startZoom(MotionEvent motionEvent) {
        // Sets the baseline spacing that the first zoom call divides by.
        this.prevSpan = spacing(motionEvent);
    }

    public final void zoom(MotionEvent motionEvent) {
        float span = spacing(motionEvent);
        if (this.pinchListener != null) {
            // The scale is relative to the previous move, not to the gesture start: spans 50 then
            // 60 give 1.2, and the baseline then becomes 60, so successive scales multiply.
            this.pinchListener.onPinch(span / this.prevSpan, new PointF(motionEvent.getX(0), motionEvent.getY(0)));
        }
        this.prevSpan = span;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction keeps the pointer-index bits, so ACTION_POINTER_DOWN/UP match only pointer
        // index 0, while the POINTER_2 constants match index 1.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                switch (this.state) {
                    case ZOOM:
                        this.secondX = motionEvent.getX(1);
                        this.secondY = motionEvent.getY(1);
                        // No break: in a pinch the first pointer also pans, so zoom is followed by
                        // a drag delta.
                        zoom(motionEvent);
                        /* fall through */
                    case DRAG:
                        dispatchDrag(motionEvent);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                startDrag(motionEvent);
                this.state = TouchState.DRAG;
                // getX() reads pointer 0, the same finger the tap test compares against on up.
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.state = TouchState.NONE;
                endDrag();
                float upX = motionEvent.getX();
                float upY = motionEvent.getY();
                if (isTap(motionEvent, this.downX, this.downY, upX, upY)) {
                    // Taps at 1000 and 1200 ms give a delta of 200 < 280, firing onDoubleTap;
                    // resetting to 0 makes a third tap start a new pair instead of firing again.
                    long delta = System.currentTimeMillis() - this.lastTapTime;
                    if (delta < DOUBLE_TAP_INTERVAL) {
                        if (this.doubleTapListener != null) {
                            this.doubleTapListener.onDoubleTap(motionEvent.getX(), motionEvent.getY());
                        }
                        this.lastTapTime = 0;
                    } else {
                        this.lastTapTime = System.currentTimeMillis();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointer index 0 went down while another is held; the drag baseline is reset so
                // the next move yields no jump.
                this.secondX = motionEvent.getX(0);
                this.secondY = motionEvent.getY(0);
                startDrag(motionEvent);
                startZoom(motionEvent);
                this.state = TouchState.ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pointer 0 lifted, so drag continues from the saved position rather than from the
                // lifted finger.
                this.lastX = this.secondX;
                this.lastY = this.secondY;
                this.state = TouchState.DRAG;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // A second finger (index 1) landed; drag and spacing baselines are reset before
                // the zoom moves begin.
                startDrag(motionEvent);
                startZoom(motionEvent);
                this.state = TouchState.ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                this.state = TouchState.DRAG;
                break;
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    public void setOnDragListener(DragListener onDragListener) {
        this.dragListener = onDragListener;
    }

    public void setOnPinchListener(PinchListener onPinchListener) {
        this.pinchListener = onPinchListener;
    }

    public void setOnDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }
}
