/*
 * Each create or add method builds one widget from the given context, sets its text, colours,
 * images or listener, adds it to the parent with that parent's default layout params and returns
 * it, so the caller can keep a reference and size it afterwards. No method here sets a size or
 * margin. setMaxLength and setSpanText work on views that already exist: the first replaces the
 * input filters and the second swaps in coloured text. TextColorRange carries one coloured span
 * for setSpanText.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxBtnTextView;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxInputView;
import com.renberio.camtechfpv.myview.lxIptView;
import com.renberio.camtechfpv.myview.lxRlTextBtn;

/**
 * Creates the app's widgets and adds each to its parent before returning it; the callers place
 * them later with AndroidUtils.setFrameLayoutMargins.
 */
public class ViewFactory {

    /**
     * One span for setSpanText: start is the first character coloured, end is one past the last,
     * and color is the colour int given to ForegroundColorSpan; a start below zero makes
     * setSpanText skip the range.
     */
    public static class TextColorRange {
        public int start, end, color;

        public TextColorRange(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }

    /** gravity < 0 aligns to the start, > 0 to the end, 0 centres; l may be null. */
    static public TextView createTextView(Context context, ViewGroup parent, String text, int textColor, int gravity, View.OnClickListener l) {
        TextView view = new TextView(context);
        // The platform's default padding is removed so the text uses the whole area the caller
        // later gives the view.
        view.setPadding(0, 0, 0, 0);
        view.setText(text);
        view.setTextColor(textColor);
        // gravity -1 (or any negative) gives START|CENTER_VERTICAL, 2 (or any positive) gives
        // END|CENTER_VERTICAL, and 0 gives CENTER on both axes.
        view.setGravity(gravity < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (gravity > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER));
        // A click listener also makes the view clickable, so passing null leaves the label inert.
        if (l != null) view.setOnClickListener(l);
        // With no layout params given, the parent generates its default ones; callers replace them
        // when they place the view.
        parent.addView(view);
        return view;
    }

    static public FrameLayout createFrameLayout(Context context, ViewGroup parent, int color) {
        FrameLayout view = new FrameLayout(context);
        // color is a colour int; 0 gives a transparent background.
        view.setBackgroundColor(color);
        parent.addView(view);
        return view;
    }

    /** fit true scales the image inside the view (FIT_CENTER), false stretches it (FIT_XY). */
    static public ImageView createImageView(Context context, ViewGroup parent, int resId, boolean fit) {
        ImageView view = new ImageView(context);
        // resId 0 leaves the view without an image.
        if (resId != 0) view.setImageResource(resId);
        view.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        parent.addView(view);
        return view;
    }

    static public lxImg createImageButton(Context context, ViewGroup parent, boolean sel, int normalRes, int selRes, View.OnClickListener l) {
        lxImg view = new lxImg(context);
        view.setStateImages(sel, normalRes, selRes);
        view.setOnClickListener(l);
        parent.addView(view);
        return view;
    }

    static public lxBtn createButton(Context context, ViewGroup parent, boolean modeFlag, String text, int normalColor, int selColor, View.OnClickListener l) {
        lxBtn view = new lxBtn(context);
        view.setText(text);
        view.setPadding(0, 0, 0, 0);
        // The first style flag is always false for buttons made here; only modeFlag and the two
        // colours come from the caller.
        view.setStyle(false, modeFlag, normalColor, selColor);
        view.setOnClickListener(l);
        parent.addView(view);
        return view;
    }

    static public Button addButton(Context context, ViewGroup parent, String text, int textColor, View.OnClickListener l) {
        Button view = new Button(context);
        // Keeps the label in the case the caller passed, instead of any upper-casing the button
        // style may apply.
        view.setAllCaps(false);
        // callers size the button exactly, so the theme's padding would push the label out
        view.setPadding(0, 0, 0, 0);
        view.setText(text);
        view.setTextColor(textColor);
        view.setOnClickListener(l);
        parent.addView(view);
        return view;
    }

    static public lxIptView addInput(Context context, ViewGroup parent, int iconRes, lxInputView.InputType type, String text, String hint) {
        lxIptView view = new lxIptView(context);
        view.setInput(iconRes, type, text, hint);
        parent.addView(view);
        return view;
    }

    static public lxInputView addInputView(Context context, ViewGroup parent, lxInputView.InputType type, String text, String hint) {
        lxInputView view = new lxInputView(context);
        view.setTypeAndText(type, text, hint);
        parent.addView(view);
        return view;
    }

    static public lxRlTextBtn addTextButton(Context context, ViewGroup parent, String title, String value, View.OnClickListener l) {
        lxRlTextBtn view = new lxRlTextBtn(context);
        view.setTexts(title, value);
        view.setOnClickListener(l);
        parent.addView(view);
        return view;
    }

    static public lxBtnTextView addBtnTextView(Context context, ViewGroup parent, int iconNormal, int iconSel, CharSequence text, int gravity, lxBtnTextView.OnItemClickListener l) {
        lxBtnTextView view = new lxBtnTextView(context);
        view.setContent(iconNormal, iconSel, text, gravity);
        // Unlike the other factories, the listener is stored in the view's own public field rather
        // than set as a View click listener.
        view.listener = l;
        parent.addView(view);
        return view;
    }

    static public void setMaxLength(EditText editText, int maxLength) {
        // setFilters replaces every filter the EditText had; with maxLength 6, typing or pasting
        // ten characters keeps only the first six.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Colours each range of text; a range that was not found (start < 0) is skipped. */
    static public void setSpanText(TextView textView, String text, TextColorRange... ranges) {
        // setSpan throws if a range ends past the text or before its start, so callers must
        // compute offsets from this same text; for "Agree to Terms" the range (9, 14, color)
        // colours "Terms".
        SpannableString span = new SpannableString(text);
        for (TextColorRange r : ranges) {
            // A start of -1, as indexOf returns when the word is absent, is skipped instead of
            // reaching setSpan.
            if (r.start < 0) continue;
            span.setSpan(new ForegroundColorSpan(r.color), r.start, r.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
}
