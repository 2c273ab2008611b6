package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.AndroidUtils;

/**
 * Two-axis stick: a square pad with a thumb. percentX/percentY run 0..1 with 0.5 at the centre
 * and 1 at the right/top. On release X always springs back to the centre, Y only when
 * middleEyVl is set (the throttle stick keeps its height otherwise). In gyroMode the thumb
 * ignores touches and is driven by setPosition.
 */
public class lxHraeSlider extends FrameLayout {
    public interface SliderListener {
        void onHraeChanged(lxHraeSlider slider, Info info);
    }
    public static class Offset {
        public float x, y;
        public Offset(float x, float y) { this.x = x; this.y = y; }
    }
    // Which edges the thumb may travel to: a false edge stops it at the centre on that side.
    public static class EnableMargin {
        public boolean left, top, right, bottom;
        public EnableMargin(boolean left, boolean top, boolean right, boolean bottom) {
            this.left = left; this.top = top; this.right = right; this.bottom = bottom;
        }
    }
    public static class Info {
        public float x, y;
        public Info(float x, float y) { this.x = x; this.y = y; }
    }

    public SliderListener listener = null;
    public boolean gyroMode = false;
    public boolean middleEyVl = true;
    public float minValue = 0, maxValue = 100;
    public float minOffset = 0, maxOffset = 100;
    public float percentX = 0.5f, percentY = 0.5f;
    public Offset ofst = new Offset(0, 0);
    public EnableMargin enMg = new EnableMargin(true, true, true, true);
    public float viewWidth = 0, viewHeight = 0, padSize = 0, thumbSize = 0;
    public ImageView bgImg, thImg;

    public lxHraeSlider(Context context) {
        super(context);
        bgImg = new ImageView(context);
        thImg = new ImageView(context);
        addView(bgImg);
        addView(thImg);
    }

    public void setRange(float min, float max) {
        minValue = Math.min(min, max);
        maxValue = Math.max(min, max);
    }

    public void setOffsetRange(float min, float max) {
        minOffset = Math.min(min, max);
        maxOffset = Math.max(min, max);
    }

    public void setBgImg(int resId) { bgImg.setBackgroundResource(resId); }

    public void setThImg(int resId) { thImg.setBackgroundResource(resId); }

    public void setOfst(Offset offset) {
        ofst = offset;
        layoutThumb();
    }

    public void setEnMg(EnableMargin margin) { enMg = margin; }

    public void setMiddleEyVl(boolean middle) { middleEyVl = middle; }

    // Hides the pad art only; the stick still works.
    public void setbHidden(boolean hidden) {
        bgImg.setVisibility(hidden ? INVISIBLE : VISIBLE);
        thImg.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    public float getPercentX() { return percentX; }

    public float getPercentY() { return percentY; }

    // Re-centres the axes that spring back, e.g. after a mode change.
    public void refresh() {
        setPercent(0.5f, middleEyVl || gyroMode ? 0.5f : percentY);
    }

    // x and y are values in the offset range, mapped through the value range: 50 of 0..100 is the
    // centre.
    public void setPosition(float x, float y) {
        x = Math.max(minOffset, Math.min(maxOffset, x));
        y = Math.max(minOffset, Math.min(maxOffset, y));
        setPercent((x - minValue) / (maxValue - minValue), (y - minValue) / (maxValue - minValue));
    }

    public final void setPercent(float px, float py) {
        percentX = Math.max(enMg.left ? 0 : 0.5f, Math.min(enMg.right ? 1 : 0.5f, px));
        percentY = Math.max(enMg.bottom ? 0 : 0.5f, Math.min(enMg.top ? 1 : 0.5f, py));
        layoutThumb();
        if (listener != null) {
            listener.onHraeChanged(this, new Info(percentX, percentY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gyroMode || padSize <= thumbSize) {
            return true;
        }
        // The thumb centre travels over the pad less one thumb, centred in the view.
        float travel = padSize - thumbSize;
        float cx = viewWidth / 2 + ofst.x * viewWidth, cy = viewHeight / 2 + ofst.y * viewHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPercent(0.5f + (event.getX() - cx) / travel, 0.5f - (event.getY() - cy) / travel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refresh();
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) {
            return;
        }
        viewWidth = params.width;
        viewHeight = params.height;
        padSize = Math.min(viewWidth, viewHeight) * 0.7f;
        thumbSize = padSize / 3;
        layoutThumb();
    }

    public final void layoutThumb() {
        float cx = viewWidth / 2 + ofst.x * viewWidth, cy = viewHeight / 2 + ofst.y * viewHeight;
        float travel = padSize - thumbSize;
        AndroidUtils.setFrameLayoutMargins(cx - padSize / 2, cy - padSize / 2, padSize, padSize, bgImg);
        AndroidUtils.setFrameLayoutMargins(cx + (percentX - 0.5f) * travel - thumbSize / 2,
                cy - (percentY - 0.5f) * travel - thumbSize / 2, thumbSize, thumbSize, thImg);
    }
}
