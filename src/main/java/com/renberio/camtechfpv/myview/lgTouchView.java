/*
 * Turns horizontal finger drags into a value kept within minValue and maxValue, moving it by the
 * drag distance as a share of the view width. Each handled touch reports the value and a phase
 * code (1 down, 2 move, 3 up) to an optional listener. The width used for that share comes only
 * from setLayoutParams with a fixed pixel size.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lcfld.trbfpv.R;

public class lgTouchView extends FrameLayout {

    public interface OnValueChangeListener {
        /**
         * Callback invoked when value in lgTouchView has changed.
         */
        void onValueChanged(float value, int status);
    }

    public OnValueChangeListener listener = null;
    public boolean touchEnabled  = true;
    /**
     * 0 for untracked actions, 1 down, 2 move, 3 up; the listener is skipped while it is 0.
     */
    public int     touchState    = 0;
    public float   maxValue      = 1;
    public float   minValue      = 0;
    public float   currentValue  = 0;
    public float   viewWidth     = 0;
    public float   viewHeight    = 0;
    public FrameLayout touchLayout  = null;

    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_touch, this, true);
        touchLayout = view.findViewById(R.id.View_TouchLayout);
    }

    /**
     * X of the previous event, so each move adds only the distance since then.
     */
    public float lastX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Still returns true when disabled, so this view keeps consuming the gesture without
        // changing the value.
        if (!touchEnabled) {
            return true;
        }
        float nowX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastX = nowX;
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                // Maps the value to a pixel offset, adds the finger delta, then maps back. With
                // range 0..1 and width 200, value 0.5 is 100 px; a 40 px move gives 140 px, or
                // 0.7.
                currentValue = ((currentValue - minValue) /
                        (maxValue - minValue) * viewWidth + (nowX - lastX))
                        / viewWidth * (maxValue - minValue) + minValue;
                // Clamping keeps the value in range when the drag goes past either end.
                if (currentValue < minValue) {
                    currentValue = minValue;
                } else if (currentValue > maxValue) {
                    currentValue = maxValue;
                }
                lastX = nowX;
                break;
            case MotionEvent.ACTION_UP:
                touchState = 3;
                break;
            default:
                touchState = 0;
                break;
        }
        if (listener != null) {
            if (touchState > 0) {
                listener.onValueChanged(currentValue, touchState);
            }
        }
        return true;
    }

    /*
     * 设置布局尺寸
     * */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if ((params.width >= 0) && (params.height >= 0)) {
            viewWidth  = params.width;
            viewHeight = params.height;
        }
    }

}
