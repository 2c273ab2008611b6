/*
 * A check-box style lxImg on the left and a text label on the right, sized from the view height.
 * Tapping the box toggles selected, mirrors it onto the box, then reports index 0 to the listener.
 * Tapping the text only reports index 1 and leaves the selection as it is. setContent loads the
 * box's images and re-applies the current selection.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.ViewFactory;
import unnamed.ViewUtils;

/**
 * 图标按钮（选择）
 */
public class lxBtnTextView extends FrameLayout {
    public static final String TAG = "lxBtnTextView";
    public Context context = null;
    public lxImg checkBox = null;
    public TextView  textView = null;
    public interface OnItemClickListener {
        void onItemClick(lxBtnTextView view, int index);
    }
    public boolean selected = false;
    public OnItemClickListener listener = null;

    public lxBtnTextView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Stored by setContent but not read by any code in this class.
     */
    public int  iconLeft  = 0;
    public int  iconTop   = 0;

    public void setContent(int resIconLeft, int resIconTop, CharSequence title, int textGravity) {
        iconLeft = resIconLeft;
        iconTop  = resIconTop;
        checkBox.setStateImages(false, R.mipmap.agreeproject_nor, R.mipmap.agreeproject_sel);
        // Re-applies the current selection so the newly set images show the right state.
        setSel(selected);
        textView.setText(title);
        textView.setGravity(textGravity);
    }

    public final void initView(@NonNull Context context) {
        this.context = context;
        checkBox = ViewFactory.createImageButton(context, this, false, 0, 0, new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSel(!selected);
                if (listener != null) {
                    listener.onItemClick(lxBtnTextView.this, 0);
                }
            }
        });

        textView = new TextView(this.context);
        // The label is added after the check box, so it is drawn above it.
        addView(textView);
        textView.setTextColor(Color.BLACK);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(lxBtnTextView.this, 1);
                }
            }
        });
    }

    public boolean getSel() {
        return selected;
    }
    public void    setSel(boolean sel) {
        selected = sel;
        checkBox.setSel(selected);
    }

    public TextView getTextView() {
        return textView;
    }
    public void setText(String str) {
        textView.setText(str);
    }
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
    /**
     * Fraction of the view height used as the text size; it only takes effect on the next
     * setLayoutParams call.
     */
    public float textSizeScale = 0.4f;
    public void setTextSizeScl(float scl) {
        textSizeScale = scl;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes (MATCH_PARENT, WRAP_CONTENT) skip the manual layout.
        if ((params.width < 0) || (params.height < 0)) {
            return;
        }
        // Example for 300x40: the box is 40x40 at left 2, centred in a 44 px slot, and the label
        // takes the remaining 256 px from x 44, with a 16 px font and 4 px left padding.
        float sz = params.height;
        float iw = sz * 1.1f;
        ViewUtils.setFrameMargins((iw - sz) / 2, 0, sz, sz, checkBox);
        ViewUtils.setFrameMargins(iw, 0, params.width - iw, sz, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz * textSizeScale);
        textView.setPadding((int)(sz * 0.1f), 0, 0, 0);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }
}
