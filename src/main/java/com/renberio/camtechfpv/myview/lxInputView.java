/*
 * A single-line input field inflated from a layout, with a clear icon, an optional password eye
 * toggle and a thin separator line between the two. setTypeAndText picks the keyboard type and
 * which icons appear. setLayoutParams, given a fixed pixel size, places the edit box and icons by
 * hand, then calls setTypeAndText again so the right padding uses the new icon size. The eye and
 * clear icons share one click listener that dispatches on view id. The text and hint fields cache
 * the last values passed in; a relayout applies the hint again and keeps the text on screen.
 */
package com.renberio.camtechfpv.myview;

import android.annotation.SuppressLint;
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

public class lxInputView extends FrameLayout
{
    public static final String TAG = "lxInputView";

    /**
     * True while a PASW field shows plain characters; only setPwdEditState changes it.
     */
    public boolean pwdVisible = false;

    public Context context = null;
    public View rootView = null;
    public EditText editText = null;  // 输入框
    public ImageView pwdEyeView, clearView; // 眼睛、X
    public View lineView = null; // |
    public enum InputType {TEXT, EMAIL, NUMBER, PHONE, PASW, PASWVIS};  // 输入类型：普通文本、邮箱地址、数值、电话号码、密码（带眼睛）、密码（普通显示）
    public InputType inputType = InputType.TEXT;
    /**
     * Side length in px of each square icon, set in setLayoutParams. It is 0 until then, so
     * padding applied before layout reserves no room for icons.
     */
    public float iconSize = 0.0f;
    public class InputSize{
        public float width, height;
        public void setSize(float w, float h) {
            width = w;
            height = h;
        }
        public InputSize() {
            width = 0;
            height = 0;
        }
        public InputSize(float w, float h) {
            width = w;
            height = h;
        }
    }
    /**
     * The last fixed size received. It stays null until setLayoutParams gets a non-negative width
     * and height.
     */
    public InputSize layoutSize = null;
    public String text = "", hint = "";

    public lxInputView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context ctx) {
        context = ctx;
        // With attachToRoot true, the inflated children join this FrameLayout and inflate returns
        // this view itself, so the findViewById calls below search its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        editText = rootView.findViewById(R.id.lgInputViewEdit);
        pwdEyeView = rootView.findViewById(R.id.lgInputViewPwdImg);
        clearView = rootView.findViewById(R.id.lgInputViewCroImg);
        lineView = rootView.findViewById(R.id.lgInputViewLine);

        // All three decorations start hidden; setTypeAndText decides which ones appear.
        pwdEyeView.setVisibility(GONE);
        pwdEyeView.setClickable(true);
        pwdEyeView.setOnClickListener(clickListener);
        clearView.setVisibility(GONE);
        clearView.setClickable(true);
        clearView.setOnClickListener(clickListener);
        lineView.setVisibility(GONE);
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
            text = "";
        }
    }

    public void setColors(int text_color, int hint_color) {
        editText.setTextColor(text_color);
        editText.setHintTextColor(hint_color);
    }

    public void setTypeAndText(InputType type, String text_, String hint_) {
        text = text_;
        hint = hint_;
        inputType = type;
        // A null text or hint shows as an empty string, while the cached fields keep the null.
        editText.setText(text == null ? "" : text);
        editText.setHint(hint == null ? "" : hint);
        // The right padding keeps typed text out from under the icons: two icons' width for PASW
        // (eye and clear), one otherwise. With iconSize 80, PASW gets 160 px and every other type
        // 80 px.
        float padding_right = iconSize * (inputType == InputType.PASW ? 2 : 1);
        editText.setPadding(10, 0, (int)padding_right, 0);
        if (inputType == InputType.TEXT)
        {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            clearView.setBackgroundResource(R.mipmap.edit_clean);
            clearView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            pwdEyeView.setVisibility(GONE);
        }
        else if (inputType == InputType.EMAIL)
        {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            clearView.setBackgroundResource(R.mipmap.edit_clean);
            clearView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            pwdEyeView.setVisibility(GONE);
        }
        else if (inputType == InputType.NUMBER)
        {
            editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            clearView.setBackgroundResource(R.mipmap.edit_clean);
            clearView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            pwdEyeView.setVisibility(GONE);
        }
        else if (inputType == InputType.PHONE)
        {
            editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
            clearView.setBackgroundResource(R.mipmap.edit_clean);
            clearView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            pwdEyeView.setVisibility(GONE);
        }
        else if (inputType == InputType.PASWVIS)
        {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            clearView.setBackgroundResource(R.mipmap.edit_clean);
            clearView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            pwdEyeView.setVisibility(GONE);
        }
        else if (inputType == InputType.PASW)
        {
            // PASW sets no input type here. setPwdEditState(false) applies the masked type and the
            // closed eye, so every call to setTypeAndText hides the password again.
            clearView.setVisibility(VISIBLE);
            lineView.setVisibility(VISIBLE);
            pwdEyeView.setVisibility(VISIBLE);
            setPwdEditState(false);
        }
    }

    public EditText getEditView(){
        return editText;
    }

    public String getText() {
        // Reads the live EditText content, so characters typed by the user are returned even
        // though typing never updates the cached text field.
        return editText != null ? editText.getText().toString() : "";
    }
    public void setIptBackgroundColor(int color) {
        editText.setBackgroundColor(color);
    }
    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes trigger the
        // manual layout.
        if (params.width >= 0 && params.height >= 0) {
            if (layoutSize == null) {
                layoutSize = new InputSize(params.width, params.height);
            } else {
                layoutSize.setSize(params.width, params.height);
            }
            if (layoutSize.width < 0 || layoutSize.height < 0 || rootView == null) {
                return;
            }

            float padding = 0.1f;
            // Worked example for 400x100: inner_h = 100 - 20 = 80, edit_width = 400 - 20 = 380,
            // line_height = 48, icons 80 px, and x = y = 10. The side margins are also taken from
            // the height, so both are 10 px.
            float inner_h = layoutSize.height - layoutSize.height * padding * 2;  // 空出上下 padding
            float edit_width = layoutSize.width - layoutSize.height * padding * 2;  // 空出左右 padding
            float line_height = inner_h * 0.6f;
            float clear_icon_w = inner_h;
            iconSize = inner_h;

            float x = (layoutSize.width - edit_width) / 2;  // 居中
            float y = (layoutSize.height - inner_h) / 2;  // 居中
            placeView(x, y, edit_width, inner_h, editText); // 居中放置
            // The icons are right-aligned inside the edit area. Clear sits at x = 10 + 380 - 80 =
            // 310 and the eye one icon further left at 230. The 2 px line sits on the clear icon's
            // left edge at 309, vertically at (100 - 48) / 2 = 26.
            placeView(x + edit_width - clear_icon_w, y, clear_icon_w, inner_h, clearView);
            placeView(x + edit_width - clear_icon_w * 2, y, clear_icon_w, inner_h, pwdEyeView);
            placeView(x + edit_width - clear_icon_w - 1, (layoutSize.height - line_height) / 2, 2, line_height, lineView);

            // Text size is 40 percent of the inner height, which is 32 px in the example.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inner_h / 2.5f);
            // Applied again so the padding uses the iconSize just computed; the live text is kept.
            setTypeAndText(inputType, getText(), hint);
        }
    }

    /**
     * Positions a child absolutely through top-left margins inside a FrameLayout; the float values
     * are truncated to whole pixels.
     */
    public static void placeView(float l, float t, float w, float h, View view) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)w, (int)h);
        layoutParams.setMargins((int) l, (int) t, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /*****************************   密码机制   *********************************/
    private void setPwdEditState(boolean flag) {
        // Switches between a visible-text and a masked-password input type, and swaps the eye
        // image to match.
        pwdVisible = flag;
        if (flag) {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdEyeView.setBackgroundResource(R.mipmap.edit_eye_open);
        } else {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEyeView.setBackgroundResource(R.mipmap.edit_eye_close);
        }
    }
    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
            // Also updates the cached text field.
            this.text = text;
        }
    }
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // Dispatches on resource id because one listener serves both icons.
            switch (view.getId()) {
                case R.id.lgInputViewCroImg: {  // 清空键
                    if (editText == null) {
                        return;
                    }
                    editText.setText("");
                } break;
                case R.id.lgInputViewPwdImg: { // 切换 密码直接显示、星号隐藏
                    if (editText == null) {
                        return;
                    }
                    // The eye only toggles for PASW; for every other type it is hidden anyway.
                    if (inputType == InputType.PASW) {
                        setPwdEditState(!pwdVisible);
                    }
                } break;
            }
        }
    };
}
