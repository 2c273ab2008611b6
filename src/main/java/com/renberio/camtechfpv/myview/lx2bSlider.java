package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import java.util.Locale;

import unnamed.AndroidUtils;

/**
 * A stepper slider: minus and plus buttons on each side of a track holding a round thumb, a
 * highlight bar that runs from the track start to the thumb centre, and a title showing the
 * whole-number value. setLayoutParams computes every child's geometry from a fixed pixel size and
 * stores thumbSize, trackWidth and fullHeight, which setValue then uses to place the thumb and
 * highlight. Values change through button taps (plus or minus 1) or by dragging the thumb. The
 * listener fires after a tap or when a drag ends, not during the drag.
 */
public class lx2bSlider extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lx2bSlider";
    public  Context             context        = null;
    public  View                sliderView     = null;
    public  FrameLayout         trackView      = null;
    public  View                bgView         = null;
    public  View                highlightView  = null;
    public  ImageView           thumbImg       = null;
    public  FrameLayout         leftBtn        = null;
    public  ImageView           leftImg        = null;
    public  TextView            titleView      = null;
    public  FrameLayout         rightBtn       = null;
    public  ImageView           rightImg       = null;

    public interface OnSliderChangeListener {
        void onSliderChanged(lx2bSlider view);
    }

    public OnSliderChangeListener listener = null;

    /**
     * Filled by setLayoutParams; until then they are 0 and setValue puts the thumb at x = 0.
     */
    public float                  viewWidth      = 0;
    public float                  viewHeight     = 0;
    public float                  trackWidth     = 0;
    public float                  fullHeight     = 0;
    public float                  thumbSize      = 0;

    public float                  maxValue     = 64;
    public float                  minValue     = 0;
    /**
     * Starts at the middle of the default range, 32.
     */
    public float                  currentValue = (maxValue - minValue) / 2;
    public boolean                enabled      = true;

    /**
     * Set on ACTION_DOWN when the touch lands near the thumb; move and up events are ignored
     * unless it is true.
     */
    public boolean dragging = false;

    public lx2bSlider(@NonNull Context context) {
        super(context);

        initView(context);
    }

    public final void initView(Context context_) {
        context = context_;
        sliderView = LayoutInflater.from(context).inflate(R.layout.lx_2b_slder, this, true);

        trackView = sliderView.findViewById(R.id.lx2bSlderView);//滑动部分 view
        bgView    = sliderView.findViewById(R.id.lx2bSlderViewBg);//bg view
        highlightView   = sliderView.findViewById(R.id.lx2bSlderViewQj);//qj view
        highlightView.setVisibility(View.GONE);

        thumbImg  = sliderView.findViewById(R.id.lx2bSlderViewThImg);
        leftBtn   = sliderView.findViewById(R.id.lx2bSlderViewLBtn);
        leftImg   = sliderView.findViewById(R.id.lx2bSlderViewLimg);
        titleView = sliderView.findViewById(R.id.lx2bSlderViewTitle);
        titleView.setVisibility(View.GONE);

        rightBtn  = sliderView.findViewById(R.id.lx2bSlderViewRBtn);
        rightImg  = sliderView.findViewById(R.id.lx2bSlderViewRimg);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public boolean isSliderEnabled() {
        return enabled;
    }

    /**
     * Accepts the bounds in either order, then clamps and redraws the current value against the
     * new range.
     */
    public void setRange(float    min, float    max) {
        maxValue = Math.max(min, max);
        minValue = Math.min(min, max);
        setValue(currentValue);
    }

    /**
     * Fraction of the range covered by the current value, from 0 at minValue to 1 at maxValue.
     */
    public float getPercent() {
        return (currentValue - minValue) / (maxValue - minValue);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.lx2bSlderViewLBtn) {
            // setValue clamps, so tapping at either end leaves the value unchanged, but the
            // listener is still notified.
            setValue(currentValue - 1);
        } else if (viewId == R.id.lx2bSlderViewRBtn) {
            setValue(currentValue + 1);
        } else {
            return;
        }
        if (listener != null) {
            listener.onSliderChanged(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!enabled) {
            // Returning false when disabled lets the touch pass to parent views.
            return false;
        }
        // Converts to track coordinates, matching the thumb's X, which is set inside the track.
        float nowX  = event.getX() - trackView.getLeft();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float thw = thumbImg.getWidth();
                float tcx = thumbImg.getX() + thw / 2;
                // the thumb can be grabbed within 1.5 thumb widths of its center
                dragging = (nowX > tcx - (thw * 1.5f)) && (nowX < tcx + (thw * 1.5f));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }
                setOfsetX(nowX);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return true;
                }
                setOfsetX(nowX);
                if (listener != null) {
                    listener.onSliderChanged(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clamps x to [0, bg width - thumb width] and maps it linearly onto the range. With bg 200,
     * thumb 20 and range 0..64, x = 90 gives 90/180 * 64 = 32.
     */
    private void setOfsetX(float ofx) {
        float thw = thumbImg.getWidth();
        float tpx = bgView.getWidth() - thw;
        float lpx = 0;
        if (ofx <= lpx) {
            ofx = lpx;
        } else if (ofx >= tpx) {
            ofx = tpx;
        }
        setValue((ofx - lpx)/(tpx - lpx) * (maxValue - minValue) + minValue);
    }

    public void setEnable(boolean isOnOff) {
        enabled = isOnOff;
        // A disabled slider is drawn at 30 % opacity, and its buttons stop taking clicks.
        setAlpha(enabled ? 1.0f : 0.3f);

        setClickable(enabled);
        leftBtn.setClickable(enabled);
        rightBtn.setClickable(enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as MATCH_PARENT or WRAP_CONTENT skip the manual layout.
        if ((params.width >= 0) && (params.height >= 0)) {
            viewWidth  = params.width;
            viewHeight = params.height;
        } else {
            return;
        }
        // Example for 300x40: atw 10 (bar height), txw 20 (thumb), th 12 (title), bts 36 (button
        // image), its 39.6 (button width), trw 220.8 (track width).
        float tsh = viewHeight;
        float atw = tsh / 4;
        float txw = tsh / 2;
        float bh = viewWidth;
        float th = viewHeight * 0.3f;
        float cw = viewWidth;
        float ch = viewHeight;
        float bts = Math.min(cw, ch) * 0.9f;
        float its = bts * 1.1f;
        float trw = viewWidth - its * 2;
        thumbSize  = txw;
        trackWidth = trw;
        fullHeight = tsh;

        float lpx;
        float tpx;
        float dpx;
        lpx = 0;
        tpx = 0;
        dpx = bh;
        // The title band spans the full width along the top, th high.
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, th, titleView);

        //滑动拖
        lpx = its;
        // Always 0; the track fills the full height between the two buttons.
        tpx = (ch - ch) / 2;
        dpx = trw;
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, ch, trackView);

        //bg区
        tpx = (ch - atw) / 2;
        dpx = trw;
        AndroidUtils.setFrameLayoutMargins(0, tpx, dpx, atw, bgView);

        //qj区高亮
        tpx = (ch - atw) / 2;
        dpx = trw;
        AndroidUtils.setFrameLayoutMargins(0, tpx, dpx, atw, highlightView);

        //滑块
        lpx = 0;
        // The thumb is a txw square centred vertically, e.g. top 10 for height 40; its x is set
        // later by setValue.
        tpx = (ch - txw) / 2;
        dpx = txw;
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, dpx, thumbImg);

        //左按钮
        lpx = 0;
        tpx = 0;
        dpx = its;
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, ch, leftBtn);

        //右按钮
        lpx = cw - its;
        tpx = 0;
        dpx = its;
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, ch, rightBtn);

        // Both button images are centred in their buttons, e.g. left 1.8 and top 2 for 300x40.
        lpx = (its - bts) / 2;
        tpx = (ch - bts) / 2;
        dpx = bts;
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, dpx, leftImg);
        AndroidUtils.setFrameLayoutMargins(lpx, tpx, dpx, dpx, rightImg);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.8f);
        // Half the height as the corner radius turns the thumb into a circle and the bars into
        // pill shapes.
        AndroidUtils.setRoundedBackground(0xFF00ACA9, 0, 0,   txw / 2, thumbImg);
        AndroidUtils.setRoundedBackground(Color.WHITE, 0, 0, atw / 2, bgView);
        AndroidUtils.setRoundedBackground(0xFFFF7200, 0, 0, atw / 2, highlightView);

        // Placing the thumb again with the new geometry keeps it in step after a resize.
        setValue(currentValue);
    }

    /**
     * 设置标题是否显示
     */
    public void setTitleShow(boolean on) {
        titleView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置位置
     */
    public void setValue(float currentValue_) {
        if (currentValue_ <= minValue) {
            currentValue_ = minValue;
        } else if (currentValue_ >= maxValue) {
            currentValue_ = maxValue;
        }
        // The int cast drops any fraction, so a drag landing on 32.9 stores 32 and the value moves
        // in whole steps.
        currentValue = (int)currentValue_;
        float lpx;
        float itw = thumbSize;
        float its = trackWidth;

        // The thumb can travel trackWidth - thumbSize. With 0..64, value 32, trackWidth 220.8 and
        // thumbSize 20, it sits at x 100.4.
        lpx = ((currentValue - minValue) / (maxValue - minValue) * (its - itw - 0) + 0);
        thumbImg.setX(lpx);

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        titleView.setText(String.format(Locale.ENGLISH, "%.0f", currentValue));

        float qhe = fullHeight / 4;
        float fhe = fullHeight;
        // The highlight width ends at the thumb centre, 110.4 px in the example above, and its
        // height and top match the white bar.
        AndroidUtils.setFrameLayoutMargins(0, (fhe - qhe) / 2, lpx + itw / 2, qhe, highlightView);
    }


    public lx2bSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lx2bSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }
}
