/*
 * Builds a search bar in code: a rounded grey backdrop, a search icon button, a single-line text
 * field and a text-only cancel button. Every edit in the field reaches the listener through
 * afterTextChanged, and touching the field sends the current text again. The cancel button clears
 * the field, reports the cancel and hides the keyboard. The constructors call init to create the
 * children. setLayoutParams then sizes and places them, but only when it is given a fixed pixel
 * width and height.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.ViewUtils;

public class lxSearchIptView extends FrameLayout
                          implements View.OnClickListener,
                                     TextWatcher,
                                     View.OnTouchListener
{
    public static final String TAG = "lxSearchIptView";
    public Context      context      = null;
    public FrameLayout  frameLayout  = null;
    public Button       searchButton = null;
    public EditText     editText     = null;
    public Button       cancelButton = null;

    public interface SearchListener {
        void onSearchCancelled(lxSearchIptView view);
        void onSearchTextChanged(lxSearchIptView view, String text);
    }
    /**
     * Receives text and cancel events. When it is null, those events are simply dropped.
     */
    public SearchListener listener = null;

    public lxSearchIptView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every change, including the clear done by the cancel button, so the listener
     * always gets the field's full current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onSearchTextChanged(this, s.toString());
        }
    }

    /**
     * Children are added back to front. The backdrop comes first so the icon, field and cancel
     * button draw over it. The field's own background is removed so the grey backdrop shows
     * through.
     */
    public final void init(@NonNull Context context) {
        this.context = context;
        this.setBackgroundColor(Color.TRANSPARENT);

        this.addView(frameLayout = new FrameLayout(this.context));

        this.addView(searchButton = new Button(this.context));
        searchButton.setAllCaps(false);
        searchButton.setBackgroundResource(R.mipmap.searchicon_nor);
        searchButton.setPadding(0, 0, 0, 0);

        this.addView(editText = new EditText(this.context));
        editText.setBackground(null);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(0xFF949494);
        editText.setHint(this.context.getString(R.string.SearchIpt_search));
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The cursor stays hidden until the field gains focus. The focus listener below shows it
        // on focus and hides it again when focus is lost.
        editText.setCursorVisible(false);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setCursorVisible(hasFocus);
            }
        });
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(this);

        this.addView(cancelButton = new Button(this.context));
        cancelButton.setAllCaps(false);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(0xAA333333);
        cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
        cancelButton.setOnClickListener(this);
    }

    /**
     * Reloads the hint and cancel label from resources so they can be updated after the resource
     * strings change, without rebuilding the view.
     */
    public void refreshText () {
        editText.setHint(this.context.getString(R.string.SearchIpt_search));
        cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
    }

    /**
     * setText(null) empties the field, which fires afterTextChanged first. The listener therefore
     * gets onSearchTextChanged with "" before onSearchCancelled.
     */
    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            editText.setText(null);
            if (null != listener) {
                listener.onSearchCancelled(this);
            }
            ViewUtils.hideKeyboardFor(context, editText);
        }
    }

    /**
     * On each press in the field, the listener gets the current text again even if nothing was
     * typed. Returning false lets the EditText still handle the touch, so focus and cursor
     * placement keep working.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onSearchTextChanged(this, editText.getText().toString());
            }
        }
        return false;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, and no pixel geometry can be derived from
        // them. In that case the children keep whatever layout they had.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        final float w = params.width;
        final float h = params.height;
        // Both texts are set to 45% of the bar height before the cancel label is measured. That
        // way the measurement below uses the new size.
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.45f);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.45f);

        // The cancel area takes at least a fifth of the width, or the label width plus padding if
        // that is larger. Example: w=400, h=40, label 50px gives max(80, 62)=80, so ew=320.
        final float cw = Math.max(w * 0.2f, ViewUtils.measureTextWidth(cancelButton) + h * 0.3f);
        final float ew = w - cw;

        ViewUtils.setFrameMargins(0, 0, ew, h, frameLayout);
        ViewUtils.setFrameMargins(0, 0, h, h, searchButton);
        // With the numbers above, the field runs from x=40 (just past the square 40px icon) with
        // width 280, ending where the cancel area begins.
        ViewUtils.setFrameMargins(h, 0, ew - h, h, editText);
        ViewUtils.setFrameMargins(ew, 0, w - ew, h, cancelButton);

        ViewUtils.setRoundedBackground(0xffdddddd, 0, 0, h * 0.23f, frameLayout);
        // Horizontal padding is 20% of the height, so text stays clear of the icon and the
        // backdrop's rounded end.
        int ps = (int)(h * 0.2f);
        editText.setPadding(ps, 0, ps, 0);
    }
}
