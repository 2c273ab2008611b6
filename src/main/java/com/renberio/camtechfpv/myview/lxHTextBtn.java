/*
 * A horizontal icon-plus-text button inflated from a layout resource, with a square icon on the
 * left, vertically centered, and a label filling the rest of the width. The selected state chooses
 * between two icon resources and two text colors, which updateState applies. The size comes from
 * setLayoutParams, and setImgScl and setTextSizeScl re-run the layout with the stored size.
 * Touches dim the button while it is pressed. A click reaches TextBtnClickListener only if the
 * finger stayed within 18 px of the down point and the last click is at least clickTimeout ms old.
 * The nested VectorPoint is a small 2D point with arithmetic helpers, where a null argument counts
 * as the origin.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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
import unnamed.AppLog;

public class lxHTextBtn extends FrameLayout {
    public static final String TAG = "lxVTextBtn";
    public Context context = null;

    public View mainView = null;
    public ImageView iconImage = null;
    public TextView labelText = null;

    public boolean selected = false;
    public int unselectedIcon = -1;
    public int selectedIcon = -1;
    public int unselectedTextColor = 0;
    public int selectedTextColor = 0;

    public TextBtnClickListener listener = null;

    public float viewWidthScale = 0.0f;
    public float viewHeightScale = 0.0f;

    /**
     * Icon side as a fraction of the view height.
     */
    public float imgScale = 0.6f;
    /**
     * Label text size in pixels as a fraction of the view height.
     */
    public float textScale = 0.6f;

    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;

    /**
     * Time of the last reported click in ms; together with clickTimeout it sets the minimum gap
     * between reported clicks, and the default of 10 ms only filters near-duplicate releases.
     */
    public long lastClickTime = 0;
    public long clickTimeout = 10;

    public boolean enabled = true;
    public final PointF downPoint = new PointF();
    /**
     * 0 while the press is within the move threshold and 1 once it has left it; only the next DOWN
     * resets it.
     */
    public int movedState = 0;
    public boolean flag = false;

    public lxHTextBtn(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    /**
     * The parent must be non-null. The button is added without layout params, so the caller still
     * has to call setLayoutParams with exact sizes for layoutViews to run.
     */
    public static lxHTextBtn create(@NonNull Context context, ViewGroup parent, int unselectedIcon, int selectedIcon, String text, int unselectedTextColor, int selectedTextColor) {
        lxHTextBtn btn = new lxHTextBtn(context);
        btn.setIconsAndText(unselectedIcon, selectedIcon, text, unselectedTextColor, selectedTextColor);
        parent.addView(btn);
        return btn;
    }

    public String getText() {
        return this.labelText == null ? "" : this.labelText.getText().toString();
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
        this.updateState(selected);
    }

    public void setIconsAndText(int unselectedIcon, int selectedIcon, String text, int unselectedTextColor, int selectedTextColor) {
        if (this.iconImage == null || this.labelText == null) return;
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
        this.unselectedTextColor = unselectedTextColor;
        this.selectedTextColor = selectedTextColor;
        this.labelText.setText(text);
        // Applying the current state again shows the new icon and color at once.
        this.setSelectedState(this.selected);
    }

    // ====================================================================
    public static class VectorPoint {
        public float x = 0.0f;
        public float y = 0.0f;

        public VectorPoint() {}
        public VectorPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public VectorPoint(VectorPoint location) {
            if (location == null) return;
            this.x = location.x;
            this.y = location.y;
        }
        /**
         * Absolute difference on each axis; a null target counts as (0, 0).
         */
        public VectorPoint absDiff(VectorPoint target) {
            return new VectorPoint(Math.abs(this.x - (target == null ? 0.0f : target.x)), Math.abs(this.y - (target == null ? 0.0f : target.y)));
        }
        public VectorPoint add(float x, float y) {
            return new VectorPoint(this.x + x, this.y + y);
        }
        public VectorPoint addPoint(VectorPoint target) {
            return new VectorPoint(this.x + (target == null ? 0.0f : target.x), this.y + (target == null ? 0.0f : target.y));
        }
        public float distanceTo(float x, float y) {
            // 计算两个坐标系之间的距离
            return (float) Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2));
        }
        public float distanceToPoint(VectorPoint target) {
            // 计算两个坐标系之间的距离
            return (float) Math.sqrt(Math.pow((target == null ? 0.0f : target.x) - this.x, 2) + Math.pow((target == null ? 0.0f : target.y) - this.y, 2));
        }
        /**
         * Moves the point and returns the old position minus the new one. Example: moving from
         * (10, 10) to (4, 6) returns (6, 4).
         */
        public VectorPoint moveTo(float x, float y) {
            // 坐标修改
            VectorPoint m = new VectorPoint(this.x - x, this.y - y);
            this.x = x;
            this.y = y;
            return m;
        }
        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public void setTo(VectorPoint location) {
            if (location == null) return;
            this.x = location.x;
            this.y = location.y;
        }
        public VectorPoint sub(float x, float y) {
            return new VectorPoint(this.x - x, this.y - y);
        }
        public VectorPoint subPoint(VectorPoint target) {
            return new VectorPoint(this.x - (target == null ? 0.0f : target.x), this.y - (target == null ? 0.0f : target.y));
        }
        @NonNull
        @Override
        public String toString() {
            // Locale.ENGLISH keeps a dot as the decimal separator, and each value takes at least
            // five characters with one decimal.
            return String.format(Locale.ENGLISH, "[%5.1f, %5.1f]", this.x, this.y);
        }
    }
    // ====================================================================

    public boolean isEnable() {
        return this.enabled;
    }
    public boolean getSelectedState() {
        return this.selected;
    }

    public final void init(Context context) {
        this.context = context;
        // inflater
        View mView = LayoutInflater.from(this.context).inflate(R.layout.lx_v_text_btn, this, true);
        // Children are found by id in the inflated layout, so the layout must provide all three
        // ids.
        this.mainView = mView.findViewById(R.id.lxVTextBtn_mainView);
        this.iconImage = mView.findViewById(R.id.lxVTextBtn_img);
        this.labelText = mView.findViewById(R.id.lxVTextBtn_text);

        this.iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.labelText.setSingleLine(false);

        // Clickable makes super.onTouchEvent handle presses; setIsEnable switches this together
        // with the alpha.
        this.setClickable(true);
    }

    public void recordClickTime() {
        // Starts the debounce window now, so a release within clickTimeout ms afterwards is not
        // reported.
        this.lastClickTime = System.currentTimeMillis();
    }

    public void setClickTimeOut(long timeout) {
        this.clickTimeout = timeout;
    }

    public void setGy(int gy) {
        // Positive aligns the label to the end, negative to the start, and zero centers it.
        int gravity = Gravity.CENTER;
        if (gy > 0) gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        else if (gy < 0) gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        this.labelText.setGravity(gravity);
    }

    public void setImgScl(float imgScl) {
        this.imgScale = imgScl;
        this.layoutViews(this.viewWidth, this.viewHeight);
    }

    public void setIsEnable(boolean enable) {
        this.enabled = enable;
        this.setAlpha(this.enabled ? 1.0f : 0.3f);
        this.setClickable(this.enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Only exact pixel sizes are stored; MATCH_PARENT and WRAP_CONTENT are negative.
        if (params.width < 0 || params.height < 0) return;

        this.viewWidth = params.width;
        this.viewHeight = params.height;

        this.layoutViews(this.viewWidth, this.viewHeight);
    }

    public final void layoutViews(float w, float h) {
        if (this.viewWidth <= 0.0f || this.viewHeight <= 0.0f) return;

        // Example: w 400, h 100, imgScale 0.6 and textScale 0.6 give a 60 px icon at x 0, y 20, a
        // full-height label from x 60 that is 340 wide, and 60 px text.
        float imgHW = h * this.imgScale;
        float txtWW = w - imgHW;
        AndroidUtils.setFrameLayoutMargins(0.0f, (h - imgHW) / 2.0f, imgHW, imgHW, this.iconImage);
        AndroidUtils.setFrameLayoutMargins(imgHW, (h - h) / 2.0f, txtWW, h, this.labelText);

        this.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * this.textScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs first, and its result is returned unchanged when disabled, so a
        // disabled button shows no press feedback and sends no click.
        boolean bTouched = super.onTouchEvent(event);
        if (!this.enabled) return bTouched;

        int evAction = event.getAction();
        float evX = event.getX();
        float evY = event.getY();

        switch (evAction) {
            case MotionEvent.ACTION_DOWN:
                this.downPoint.set(evX, evY);
                this.movedState = 0;
                // Dims the button as press feedback; UP and CANCEL restore full alpha.
                this.setAlpha(0.30f);
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves the threshold, the press can no longer become a click,
                // even if the finger comes back.
                if (this.movedState == 0 && this.isFarFrom(this.downPoint, evX, evY)) this.movedState = 1;
                break;

            case MotionEvent.ACTION_UP:
                if (this.movedState == 0) {
                    long t = System.currentTimeMillis();
                    // Example: with clickTimeout 500, a second tap 300 ms after the first is
                    // dropped, and lastClickTime stays at the first tap.
                    if ((t - this.lastClickTime) >= this.clickTimeout) {
                        this.lastClickTime = t;
                        if (this.listener != null) this.listener.onTextBtnClick(this);
                    }
                }
                this.setAlpha(1.0f);
                break;

            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1.0f);
                break;
        }

        return true;
    }

    public final boolean isFarFrom(PointF location, float evX, float evY) {
        // Straight-line distance in raw pixels, moved only when strictly more than 18. Example: an
        // offset of (10, 15) is about 18.03 px and counts as moved.
        double minDistance = 18.0; //默认移动不大于18 认为没有移动
        float a = Math.abs(location.x - evX);
        float b = Math.abs(location.y - evY);
        double d = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        return d > minDistance;
    }

    public void setTextSizeScl(float scl) {
        this.textScale = scl;
        this.layoutViews(this.viewWidth, this.viewHeight);
    }

    public void setText(String text) {
        if (this.labelText != null) this.labelText.setText(text);
    }
    public void setTextPadding(float l, float t, float r, float b) {
        this.labelText.setPadding((int) l, (int) t, (int) r, (int) b);
    }

    public void setSize(float w, float h) {
        this.viewWidthScale = w;
        this.viewHeightScale = h;
        this.layoutViews(this.viewWidth, this.viewHeight);
    }

    public final void updateState(boolean upState) {
        // Uses the state passed in without storing it; setSelectedState keeps the field in step.
        this.iconImage.setImageResource(upState ? this.selectedIcon : this.unselectedIcon);
        this.labelText.setTextColor(upState ? this.selectedTextColor : this.unselectedTextColor);
        AppLog.debug(TAG, "onSelUdrlMode upState: %b    0x%08x", upState, upState ? this.selectedTextColor : this.unselectedTextColor);
    }

    public interface TextBtnClickListener {
        void onTextBtnClick(lxHTextBtn btn);
    }
}
