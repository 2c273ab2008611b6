/*
 * A touch slider holding a value from 0 to 64, starting at 32, that moves by one per tap and
 * redraws its progress bar, thumb and number text from that value. setLayoutParams supplies the
 * pixel geometry and has to run before positions mean anything, since the default sizes of 1 leave
 * no travel. Each tap plays a sound, and the listener gets the value when the finger lifts or the
 * gesture is cancelled.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.lxApplication;

import java.util.Locale;

import unnamed.AndroidUtils;

public class lgCarSlider extends RelativeLayout {
    public interface SliderListener {
        void onSliderChanged(lgCarSlider slider, float value);
    }
    public static final float MAX_VALUE = 64.0f;
    public static final float MIN_VALUE = 0.0f;

    public SliderListener listener;
    /**
     * Checked in onTouchEvent; when false, touches are still consumed but the value stays put.
     * Separate from View's own enabled state.
     */
    public boolean enabled = true;

    public Context mContext;
    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;
    public float trackPadding = 0;
    public float trackWidth = 1.0f;
    public float thumbHeight = 1.0f;
    public float thumbWidth = 1.0f;
    public float thumbLayoutWidth = 1.0f;
    public float value = 32.0f;
    public FrameLayout bgLayout = null;
    public FrameLayout progressLayout = null;
    public FrameLayout thumbLayout = null;
    public TextView valueText = null;

    public lgCarSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public lgCarSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lgCarSlider(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Maps a touch x in pixels to a value: x is clamped to the span the thumb centre can travel,
     * then scaled linearly onto MIN_VALUE..MAX_VALUE.
     */
    private void setValueOffsetX(float newValue) {
        float range = trackWidth - thumbWidth - (trackPadding * 2);
        if (range <= 0) {
            // 可滑动宽度异常，不更新数值
        } else {
            if (newValue < trackPadding + thumbWidth / 2.0f) {
                newValue = trackPadding + thumbWidth / 2.0f;
            } else if (newValue > (trackWidth - trackPadding - thumbWidth / 2.0f)) {
                newValue = trackWidth - trackPadding - thumbWidth / 2.0f;
            }
            // Example: trackWidth 300, thumbWidth 20, no padding gives range 280; x 150 gives (150
            // - 10) / 280 * 64 = 32.
            value = ((newValue - trackPadding - thumbWidth / 2.0f) / range) * (MAX_VALUE - MIN_VALUE) + MIN_VALUE;
            setValue(value);
        }
    }

    public void initViews(Context context) {
        mContext = context;
        // Attaching to this layout means the children are looked up inside the slider itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lg_car_slider, this, true);
        bgLayout = view.findViewById(R.id.sliderth_bgimg);
        progressLayout = view.findViewById(R.id.sliderth_qjimg);
        thumbLayout = view.findViewById(R.id.sliderth_layout);
        valueText = view.findViewById(R.id.slidertext);
        valueText.setText(String.format(Locale.ENGLISH, "%d", (int) value));
    }

    /**
     * Position of the value as a 0–1 fraction; value 16 gives 0.25.
     */
    public float getSeekPrecent() {
        float range = MAX_VALUE - MIN_VALUE;
        float offset = value - MIN_VALUE;
        return offset / range;
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call's result is ignored; this view always consumes the event.
        super.onTouchEvent(event);
        if (!enabled) return true;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap on the left half steps down by one, on the right half up by one; setValue
                // clamps to 0..64.
                if (x < (trackWidth / 2.0f)) {
                    setValue(value - 1);
                } else {
                    setValue(value + 1);
                }
                // Sound 2 plays when the step lands on 32, sound 1 otherwise, including taps
                // clamped at an end.
                if ((int) value == 32) {
                    lxApplication.playSound(2, 0);
                }else {
                    lxApplication.playSound(1, 0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The listener hears the final value once per gesture, not on each step.
                if (listener != null) {
                    listener.onSliderChanged(this, getValue());
                }
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // params.width and height are used as pixel sizes, so the params need explicit sizes
        // rather than match or wrap constants.
        viewWidth  = trackWidth = params.width;
        viewHeight = params.height;
        trackPadding = 0;
        // Example: height 100 gives a 20 x 20 thumb, a 52 px thumb frame height, a background bar
        // from y 40 to 60 and 40 px text.
        thumbHeight = viewHeight * 0.2f;
        thumbWidth = thumbHeight;
        thumbLayoutWidth = thumbHeight * 2.6f;
        AndroidUtils.setFrameLayoutMargins(0, (viewHeight - thumbHeight)/2.0f, viewWidth, thumbHeight, bgLayout);
        AndroidUtils.setFrameLayoutMargins(0, 0, viewWidth, viewHeight, valueText);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.4f);
        // Re-applies the current value so the bar and thumb match the new size.
        setValue(value);
    }

    public void setValue(float mvalue) {
        if (mvalue < MIN_VALUE) {
            mvalue = MIN_VALUE;
        } else if (mvalue > MAX_VALUE) {
            mvalue = MAX_VALUE;
        }
        // The thumb centre xP is padding plus half a thumb plus the value's fraction of the free
        // travel; trackWidth 300, thumbWidth 20 and value 32 give xP 10 + 0.5 * 280 = 150, which
        // is also the progress bar width.
        value = mvalue;
        //设置滑块的总体长度
        float thW = trackWidth - thumbWidth - (trackPadding * 2);
        //滑块当前位置
        float xP = trackPadding + thumbWidth / 2.0f + (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * thW;
        //设置进度图片的长度，然后X划，Y不划
        AndroidUtils.setFrameLayoutMargins(0, (viewHeight - thumbHeight)/2.0f, xP, thumbHeight, progressLayout);
        // The thumb frame is thumbWidth wide and thumbLayoutWidth tall, centred on xP and
        // vertically in the view; in the example its left edge is at 140.
        AndroidUtils.setFrameLayoutMargins(xP - thumbWidth / 2.0f, (viewHeight - thumbLayoutWidth)/2.0f, thumbWidth, thumbLayoutWidth, thumbLayout);
        // %.0f rounds, so a value of 32.6 shows as 33.
        valueText.setText(String.format(Locale.ENGLISH, "%.0f", value));
    }
}
