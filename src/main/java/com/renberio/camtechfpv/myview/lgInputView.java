/*
 * Wraps an EditText with a clear icon and, in password mode, an eye toggle and a divider line, all
 * placed by hand in pixels. setLayoutParams derives every child's size and position from the
 * view's fixed width and height. setInputInfo switches between plain text and password modes, sets
 * which icons are visible, and sets right padding so text stops before the icons. One click
 * listener serves both icons and tells them apart by view id.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

/**
 * initView runs in every constructor, so editText and the icon views are set before any public
 * method can touch them.
 */
public class lgInputView extends FrameLayout {
    public static final String TAG = "lgInputView";
    /**
     * Only meaningful in PASW mode; setPwdEditState keeps it in step with the input type and the
     * eye icon.
     */
    public boolean             pwdVisible = false;
    public Context context = null;
    public View rootView = null;
    public EditText editText = null;
    public ImageView pwdImg = null;
    public ImageView cleanImg = null;
    public View lineView = null;
    /**
     * Stored so setLayoutParams can re-apply the same mode after a resize.
     */
    public InputType inputType = InputType.TEXT;
    /**
     * Equals the inner height hpx from the last layout; setInputInfo multiplies it to get the
     * right padding, so it is 0 until the first fixed-size layout.
     */
    public float iconSize = 0;

    public enum InputType {
        TEXT,
        PASW
    }

    public lgInputView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Holds the last non-negative width and height given to setLayoutParams, in pixels.
     */
    public class SizeInfo {
        public float width  = 0;
        public float height = 0;

        public SizeInfo() {

        }

        public void setSize(float _width, float _height) {
            width  = _width;
            height = _height;
        }

        public SizeInfo(float _width, float _height) {
            width  = _width;
            height = _height;
        }
    }

    public SizeInfo sizeInfo = null;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes trigger the
        // manual layout; other params are passed to the superclass and nothing else happens.
        if ((params.width >= 0) && (params.height >= 0)) {
            if (sizeInfo == null) {
                sizeInfo = new SizeInfo(params.width, params.height);
            } else {
                sizeInfo.setSize(params.width, params.height);
            }
        } else {
            return;
        }

        if ((sizeInfo.width < 0) || (sizeInfo.height < 0)) {
            return;
        }
        if (rootView == null) {
            return;
        }

        // Worked example for 300x50: spx = 10, hpx = 40, wpx = 290, lpx = 24, so the content is
        // inset by 5 px on every side.
        float ratio = 0.1f;
        float spx   = sizeInfo.height * ratio * 2;
        float hpx   = sizeInfo.height - spx;
        float wpx   = sizeInfo.width - spx;
        float lpx   = hpx * 0.6f;
        iconSize = hpx;

        float left;
        float top;

        //editView
        left = (sizeInfo.width - wpx) / 2;
        // With 300x50 the EditText sits at (5, 5) and is 290x40, filling the inset area; the icons
        // are drawn over its right end.
        top  = (sizeInfo.height - hpx) / 2;
        setViewBounds(left, top, wpx, hpx, editText);

        //croImg
        left = (sizeInfo.width - wpx) / 2 + wpx - hpx;
        top  = (sizeInfo.height - hpx) / 2;
        setViewBounds(left, top, hpx, hpx, cleanImg);

        //pwdImg
        left = (sizeInfo.width - wpx) / 2 + wpx - hpx * 2;
        top  = (sizeInfo.height - hpx) / 2;
        setViewBounds(left, top, hpx, hpx, pwdImg);

        //line
        float lw = 2;
        // The 2 px line is centred on the clear icon's left edge (254 for 300x50) and is lpx tall,
        // centred vertically: top 13 and height 24.
        left = (sizeInfo.width - wpx) / 2 + wpx - hpx - lw / 2;
        top  = (sizeInfo.height - lpx) / 2;
        setViewBounds(left, top, lw, lpx, lineView);

        // Text height tracks the inner height; 40 px gives a 16 px font.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hpx / 2.5f);
        // Re-applies the stored type so the padding uses the new iconSize, keeping the text on
        // screen.
        setInputInfo(inputType, getText(), hint);
    }

    /**
     * Replaces the child's layout params with a fixed size and top-left margins; the float-to-int
     * casts drop the fractional part.
     */
    public static void setViewBounds(float left, float top, float width, float height, View view) {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) width, (int) height);
        param.setMargins((int)left , (int)top, 0, 0);
        view.setLayoutParams(param);
    }

    /**
     * Switches between visible and hidden password input and swaps the eye image to match; both
     * types stay in TYPE_CLASS_TEXT.
     */
    private void setPwdEditState(boolean _visible) {
        pwdVisible = _visible;
        if (_visible) {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdImg.setBackgroundResource(R.mipmap.edit_eye_open);
        } else {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            pwdImg.setBackgroundResource(R.mipmap.edit_eye_close);
        }
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    public String getText() {
        // Returns an empty string, never null, when the EditText is absent.
        return editText != null ? editText.getText().toString() : "";
    }
    /**
     * Shared by both icons. The eye only toggles visibility in PASW mode, and the clear icon
     * empties the field whatever the mode.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.lgInputViewPwdImg) {
                if (editText == null) {
                    return;
                }
                if (inputType == InputType.PASW) {
                    setPwdEditState(!pwdVisible);
                }
            } else if (viewId == R.id.lgInputViewCroImg) {
                if (editText == null) {
                    return;
                }
                editText.setText("");
            }
        }
    };

    public final void initView(Context context) {
        this.context = context;

        // Attaching to this makes rootView this FrameLayout, so the children are looked up inside
        // it.
        rootView = LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        editText = rootView.findViewById(R.id.lgInputViewEdit);
        pwdImg   = rootView.findViewById(R.id.lgInputViewPwdImg);
        cleanImg = rootView.findViewById(R.id.lgInputViewCroImg);
        lineView = rootView.findViewById(R.id.lgInputViewLine);

        // The icons and the line stay hidden until setInputInfo picks a mode.
        pwdImg.setVisibility(GONE);
        pwdImg.setClickable(true);
        pwdImg.setOnClickListener(clickListener);

        cleanImg.setVisibility(GONE);
        cleanImg.setClickable(true);
        cleanImg.setOnClickListener(clickListener);

        lineView.setVisibility(GONE);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public String text = "";
    public String hint = "";

    /**
     * Null text or hint is shown as empty. Right padding is one icon width in TEXT mode and two in
     * PASW mode (40 or 80 px for hpx 40), so typed text stays left of the icons. PASW mode always
     * starts hidden, through setPwdEditState(false), even if the eye was open before.
     */
    public void setInputInfo(InputType type, String _text, String _hint) {
        inputType = type;
        text = _text;
        hint = _hint;
        editText.setText(text == null ? "" : text);
        editText.setHint(hint == null ? "" : hint);
        editText.setPadding(10, 0, (int)(iconSize * (inputType == InputType.PASW ? 2 : 1)), 0);
        // TEXT mode shows only the clear icon and hides the eye and the line.
        if (inputType == InputType.TEXT) {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            cleanImg.setBackgroundResource(R.mipmap.edit_clean);
            cleanImg.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            pwdImg.setVisibility(GONE);
        } else if (inputType == InputType.PASW) {
            lineView.setVisibility(VISIBLE);
            pwdImg.setVisibility(VISIBLE);
            setPwdEditState(false);
        }

    }
}
