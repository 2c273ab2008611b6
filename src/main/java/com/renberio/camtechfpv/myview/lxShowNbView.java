/*
 * Stacks two text views: a large main line over the top three quarters and a small sub line below
 * it. setHighlightedText writes the main line as a value followed by a suffix drawn at 30% size.
 * setText changes only the sub line. Positions and text sizes are computed in setLayoutParams from
 * the fixed pixel height.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AndroidUtils;
import unnamed.ViewFactory;

public class lxShowNbView extends FrameLayout {
    public static final String TAG        = "lxVTextBtn";
    public Context             context     = null;
    public TextView            mainText    = null;
    public TextView            subText     = null;

    public void setTextColors (int subTextColor, int mainTextColor) {
        subText.setTextColor(subTextColor);
        mainText.setTextColor(mainTextColor);
    }

    /**
     * Null or empty parts count as "". Example: txt="12", hlt="km" gives it="12km", i=2 and j=4,
     * so "km" is drawn at 0.3 of the main size.
     */
    public void setHighlightedText (String txt, String hlt) {
        String it = (TextUtils.isEmpty(txt) ? "" : txt) +
                    (TextUtils.isEmpty(hlt) ? "" : hlt);

        mainText.setText(it);
        // With no suffix, the plain concatenation stays and no span is added.
        if (TextUtils.isEmpty(it) || TextUtils.isEmpty(hlt)) {
            return;
        }
        final int l = it.length();
        // lastIndexOf finds the appended copy, even if txt already contains hlt.
        final int i = it.lastIndexOf(hlt);
        final int j = i + hlt.length();
        // Skips styling if the span would fall outside the text or be empty.
        if (i > l || j > l || i == j) {
            return;
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(it);
        styledText.setSpan(new RelativeSizeSpan(0.3f), i, j,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mainText.setText(styledText);
    }

    public final void init(Context context) {
        this.context = context;
        mainText = ViewFactory.createTextView(this.context, this, null,
            0xff333333, 0, null);
        subText = ViewFactory.createTextView(this.context, this, null,
            0xff333333, 0, null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        final float w = params.width;
        final float h = params.height;
        // Zero or negative sizes, including MATCH_PARENT and WRAP_CONTENT, leave the children
        // unlaid.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: h=80 gives u=60 and v=20. Main text is 42px and sub text 14px, and both get
        // horizontal padding of o=6.
        final float u = h * 0.75f;
        final float v = h - u;
        AndroidUtils.setFrameLayoutMargins(0, 0, w, u, mainText);
        AndroidUtils.setFrameLayoutMargins(0, u, w, v, subText);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, u * 0.7f);
        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, v * 0.7f);

        final int o = (int)(v / 3f);
        mainText.setPadding(o, 0, o, 0);
        subText.setPadding(o, 0, o, 0);
    }

    /**
     * Only the lower line changes here. The main line is written by setHighlightedText.
     */
    public void setText(String text) {
        subText.setText(text);
    }

    public lxShowNbView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs,
                    @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
