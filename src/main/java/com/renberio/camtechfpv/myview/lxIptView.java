/*
 * A labelled input row: an optional icon on the left, an lxInputView filling the rest and a 1 px
 * line along the bottom. setInput fills the icon and the field and decides whether the icon shows.
 * setLayoutParams then splits the given pixel width between icon and field. The icon's visibility
 * is read at layout time, so setInput must come before setLayoutParams for a hidden icon to give
 * up its space.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewUtils;

public class lxIptView extends FrameLayout
{
    public static final String TAG = "lxIptView";
    
    public Context context = null;
    public ImageView icon = null;
    public lxInputView input = null;
    public FrameLayout bottomLine = null;

    public lxIptView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void clearInput() {
        input.clearText();
    }
    public void setInput(int icon_id, lxInputView.InputType input_type,
                         String input_text, String hint) {
        icon.setImageResource(icon_id);
        input.setTypeAndText(input_type, input_text, hint);
        // An icon id of 0 hides the icon, and the next setLayoutParams gives its width to the
        // input.
        icon.setVisibility(icon_id == 0 ? GONE : VISIBLE);
    }

    public final void init(@NonNull Context context) {
        this.context = context;

        icon = new ImageView(this.context);
        addView(icon);
        input = new lxInputView(this.context);
        addView(input);
        bottomLine = new FrameLayout(this.context);
        addView(bottomLine);
        // The default bottom line colour; setBtmLineColor replaces it.
        bottomLine.setBackgroundColor(0x76000000);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setInputColors(int text_color, int hint_color) {
        input.setColors(text_color, hint_color);
    }

    public String getText() {
        return input.getText();
    }
    public void setBtmLineColor(int color) {
        bottomLine.setBackgroundColor(color);
    }
    public void setIptBackgroundColor(int color) {
        input.setIptBackgroundColor(color);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only explicit pixel sizes are laid out; MATCH_PARENT and WRAP_CONTENT are negative and
        // are skipped.
        if (params.width >= 0 && params.height >= 0) {
            float w = params.width;
            float h = params.height;
            float img_w = 0;
            if (icon.getVisibility() == VISIBLE) {
                // Example for 500x60: a visible icon is 66 px wide, the input starts at x = 66
                // with width 434 and the bottom line sits at y = 59. With the icon hidden, the
                // input starts at 0 and takes all 500 px.
                img_w = h * 1.1f;
            }
            ViewUtils.setFrameMargins(0, 0, img_w, h, icon);
            ViewUtils.setFrameMargins(img_w, 0, w - img_w, h, input);
            ViewUtils.setFrameMargins(0, h-1, w, 1, bottomLine);
        }
    }

    public void setText(String text) {
        input.setText(text);
    }
}
