/*
 * A centered, pill-shaped button: a label with a white outline and an icon drawn over the label's
 * left end. setLayoutParams stores the exact size, and setText re-runs the layout because the pill
 * width follows the measured text. A press that starts inside the label's horizontal span and has
 * few MOVE events is reported through CountryClickListener, and the label shows the pressed color
 * meanwhile.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.ViewUtils;

public class lxCountryBtn extends FrameLayout {
    public static final String TAG = "lxCountryBtn";

    public CountryClickListener listener = null;

    public Context context = null;
    public ImageView iconImage = null;
    public TextView labelText = null;

    public float width = 0.0f;
    public float height = 0.0f;

    public int normalColor = 0xffffffff;
    public int selectedColor = 0xffaa0000;

    /**
     * True only when the current press began inside the label.
     */
    public boolean pressed = false;
    public int moveCount = 0;

    public lxCountryBtn(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public final void init(@NonNull Context context) {
        this.context = context;
        this.iconImage = ViewFactory.createImageView(this.context, this, 0, true);
        this.labelText = ViewFactory.createTextView(this.context, this, null, this.normalColor, 0, null);
    }

    public final void layoutViews(float w, float h) {
        // Does nothing until exact sizes are stored.
        if (this.width <= 0.0f || this.height <= 0.0f) return;

        this.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        float textWidth = ViewUtils.measureTextWidth(this.labelText);
        int tID = (int) (h * 0.2f); // icon与文字距离
        float iw = h;               // icon宽度
        // Example: h 50 and 100 px of text give a text size of 20, a gap of 10 and a pill width of
        // 100 + 50 + 20 = 170.
        float tw = textWidth + iw + tID * 2;

        float minWidth = h * 3.0f;
        // The width is capped at w minus 3h and otherwise raised to at least 3h; the cap is tested
        // first, so in a view narrower than 6h the cap wins. With w 600 the width stays 170 and
        // the pill starts at x 215.
        tw = tw > (w - minWidth) ? (w - minWidth) : (tw < minWidth ? minWidth : tw);
        float l = (w - tw) / 2.0f;

        AndroidUtils.setFrameLayoutMargins(l, 0, tw, h, this.labelText);
        // The icon shares the pill's left edge and is one row height square, so it sits inside the
        // label's left padding.
        AndroidUtils.setFrameLayoutMargins(l, 0, iw, h, this.iconImage);

        // 设置文字padding 用来和icon分开
        this.labelText.setPadding((int) (tID + iw), 0, tID, 0);
        // A radius of h/2 rounds the ends into half circles around a 1-wide white outline.
        ViewUtils.setRoundedBackground(Color.TRANSPARENT, 1, Color.WHITE, h / 2.0f, this.labelText);
    }

    public void setIconAndText(int icon, String text) {
        this.setImg(icon);
        this.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        float evX = event.getX();
        int evAction = event.getAction();

        switch (evAction) {
            case MotionEvent.ACTION_DOWN:
                // Only the x coordinate is checked; the label spans the full height.
                this.pressed = evX >= this.labelText.getLeft() && evX <= this.labelText.getLeft() + this.labelText.getWidth();
                this.moveCount = 0;
                if (this.pressed) this.setTextState(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.moveCount < 200) this.moveCount ++;
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                // This counts MOVE events, not distance. Fewer than 8 is treated as a tap, if the
                // press began on the label.
                if (this.pressed && this.moveCount < 8 && this.listener != null) this.listener.onCountryClick(this);
                break;
        }

        // Every release or cancel restores the normal color, even when the press did not start on
        // the label.
        if (evAction == MotionEvent.ACTION_UP || evAction == MotionEvent.ACTION_CANCEL) this.setTextState(false);
        return true;
    }

    public void setImg(int icon) {
        this.iconImage.setImageResource(icon);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (params.width < 0 || params.height < 0) return;

        this.width = params.width;
        this.height = params.height;

        this.layoutViews(this.width, this.height);
    }
    public void setText(String text) {
        this.labelText.setText(text);
        this.layoutViews(this.width, this.height);
    }
    private void setTextState(boolean selected) {
        this.labelText.setTextColor(selected ? this.selectedColor : this.normalColor);
    }
    public interface CountryClickListener {
        void onCountryClick(lxCountryBtn btn);
    }
}
