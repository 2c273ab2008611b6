/*
 * A text button with a rounded underline bar that shows only while selected. setSel recolours the
 * label, toggles the underline and calls layoutContent so the bar fits the current text.
 * setLayoutParams records the pixel size that layoutContent needs. setIsEnable dims the button and
 * detaches its click listener while disabled, keeping the listener so it can be restored later.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;
import unnamed.ViewUtils;

public class lxLineBtn extends FrameLayout
{
    public static final String TAG = "lxVTextBtn";
    
    public Context context = null;
    public TextView label = null;
    public FrameLayout underline = null;
    public Object tag = null;

    public int defaultColor = -1;

    public int normalColor = 0;
    public int selectedColor = 0;
    public boolean enabled = true;
    /**
     * The last listener given to setOnClickListener, kept so setIsEnable can remove and restore
     * it.
     */
    public View.OnClickListener clickListener = null;
    public boolean selected = false;
    /**
     * These stay 0 until setLayoutParams gets an explicit size, and layoutContent does nothing
     * while either is 0.
     */
    public float viewWidth = 0, viewHeight = 0;

    public lxLineBtn(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context c) {
        context = c;
        label = ViewFactory.createTextView(context, this, null, 0xFF000000, 0, null);
        underline = ViewFactory.createFrameLayout(context, this, 0xFF000000);
        label.setBackgroundColor(0);
        label.setPadding(0, 0, 0, 0);
        // The colours are still 0 here; setColors or setTextAndColors apply the state again later.
        setSel(selected);
    }
    public void setColors(int nColor, int sColor) {
        normalColor = nColor;
        selectedColor = sColor;
        setSel(selected);
    }
    public void setTextAndColors(String text, int nColor, int sColor) {
        normalColor = nColor;
        selectedColor = sColor;
        setText(text);
        setSel(selected);
    }

    public boolean isSel() {
        return selected;
    }

    public final void layoutContent(float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }

        // The underline width follows the text plus 20 percent of the height, capped at 90 percent
        // of the width. For 200x50 with 60 px of text: btn_w = min(70, 180) = 70 and line_h = 2.5,
        // so the bar sits at x = 65, y = 47.5, and the text size is 16.5 px.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.33f);
        float btn_w = Math.min(ViewUtils.measureTextWidth(label) + h*0.20f, w*0.90f);
        float line_h = h * 0.05f;

        ViewUtils.setFrameMargins(0, 0, w, h, label);
        ViewUtils.setFrameMargins((w-btn_w)/2, h-line_h, btn_w, line_h, underline);
        ViewUtils.setRoundedBackground(
                selectedColor, 0, 0,
                line_h/2.0f, underline);
    }

    public void setIsEnable(boolean enable) {
        enabled = enable;
        setAlpha(enabled ? 1.0f : 0.3f);
        if (enabled) {
            setSel(selected);
        } else {
            // setSel does nothing while disabled, so here the label gets a plain colour matching
            // the current state instead of a state list.
            label.setTextColor(selected ? selectedColor : normalColor);
        }
        // Calls super, so the stored clickListener is kept for when the button is enabled again.
        super.setOnClickListener(enabled ? clickListener : null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            viewWidth = params.width;
            viewHeight = params.height;
            layoutContent(viewWidth, viewHeight);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    public void setSel(boolean sel) {
        // While disabled the selection cannot change; callers must enable the button first.
        if (!enabled) {return;}

        selected = sel;
        // The second colour is always the opposite of the first, so the label's two state colours
        // swap when the selection changes.
        ViewUtils.setTextColorStateList(context, label,
                (selected ? selectedColor : normalColor),
                (selected ? normalColor : selectedColor));
        underline.setVisibility(selected ? VISIBLE : GONE);
        // A relayout is needed because the underline width depends on the label text.
        layoutContent(viewWidth, viewHeight);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
