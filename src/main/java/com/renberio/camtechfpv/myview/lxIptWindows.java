/*
 * A modal input dialog drawn over a dimmed full-size backdrop. It holds a white rounded panel with
 * a title, an lxInputView, and Cancel and Confirm buttons split by thin lines. show fills the
 * title and the field, stores the listener and makes the overlay visible. Cancel calls hide, which
 * also closes the soft keyboard. Confirm passes the current text to the listener but leaves the
 * dialog open; the listener receives this view so it can call hide itself.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.ViewFactory;
import unnamed.ViewUtils;

public class lxIptWindows extends FrameLayout implements View.OnClickListener
{
    public static final String TAG = "lxIptWindows";

    public OnConfirmListener callback = null;
    public Context context = null;
    public FrameLayout panel = null;
    public TextView titleView = null;
    public lxInputView inputView = null;
    public FrameLayout h_line1 = null, h_line2 = null;
    public Button cancelButton = null, confirmButton = null;
    /**
     * True between show and hide; only those two methods write it.
     */
    public boolean showing = false;

    public interface OnConfirmListener {
        void onConfirm(lxIptWindows view, String text);
    }

    public lxIptWindows(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
        // Closes the soft keyboard tied to the dialog's EditText along with the overlay.
        ViewUtils.hideKeyboardFor(context, inputView.getEditView());
    }

    public final Button createButton(@NonNull Context context, String text, int gravity, FrameLayout layout) {
        Button button = new Button(context);
        layout.addView(button);

        // Negative, positive and zero gravity select three different text alignments; both buttons
        // here pass 0.
        if (gravity < 0)
        {
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }
        else if (gravity > 0)
        {
            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        else
        {
            gravity = Gravity.CENTER;
        }
        button.setGravity(gravity);
        button.setText(text);
        button.setAllCaps(false);
        ViewUtils.setTextColorStateList(context, button, 0xFF000000, 0xFF63C8E6);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(0);
        // Every button reports to this view's onClick, which tells them apart by reference.
        button.setOnClickListener(this);
        return button;
    }

    public final lxInputView createInput(@NonNull Context context, FrameLayout layout) {
        final lxInputView input = new lxInputView(context);
        layout.addView(input);

        return input;
    }

    public final void init(@NonNull Context context) {
        this.context = context;
        setBackgroundColor(0x80000000); // 半透明

        panel = ViewFactory.createFrameLayout(this.context, this, Color.WHITE);
        titleView = ViewFactory.createTextView(this.context, panel, null, 0xFF000000, 0, null);
        inputView = createInput(this.context, panel);
        h_line1 = ViewFactory.createFrameLayout(this.context, panel, 0x40333333);
        h_line2 = ViewFactory.createFrameLayout(this.context, panel, 0x40333333);
        cancelButton = createButton(this.context, this.context.getString(R.string.promitview_cancel), 0, panel);
        confirmButton = createButton(this.context, this.context.getString(R.string.promitview_determine), 0, panel);

        // Clickable, so taps on the dimmed backdrop are consumed here and don't reach views
        // underneath.
        setClickable(true);
        // The dialog starts hidden until show is called.
        hide();
    }

    public void show(String title, lxInputView.InputType type, String input_text, String hint, OnConfirmListener call) {
        callback = call;
        showing = true;
        titleView.setText(title);
        inputView.setTypeAndText(type, input_text, hint);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        if (view == confirmButton)
        {
            if (callback != null) {
                // The dialog stays visible after confirm; the listener decides whether to call
                // hide.
                callback.onConfirm(this, inputView.getText());
            }
        }
        else if (view == cancelButton)
        {
            hide();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float w = params.width;
        float h = params.height;
        // Example for 1000x600: dt_w = 420, dt_h = 252, x = 290, y = 174 - 75.6 = 98.4, so the
        // panel sits 0.3 of its height above centre. Then title_h = 75.6, btn_h = 68.04 and edit_h
        // = 108.36. The three bands add up to exactly dt_h.
        float dt_w = Math.min(w, h) * 0.70f;
        float dt_h = dt_w * 0.6f;
        float x = (w - dt_w) * 0.50f;
        float y = ((h - dt_h) * 0.50f) - (dt_h * 0.3f);
        float title_h = dt_h * 0.3f;
        float edit_h = dt_h - title_h - dt_h * 0.27f;
        float btn_h = dt_h * 0.27f;
        float btn_w = dt_w * 0.50f;
        float line_w = dt_w * 0.80f;

        ViewUtils.setFrameMargins(x, y, dt_w, dt_h, panel);
        ViewUtils.setFrameMargins(0, 0, dt_w, title_h, titleView);
        // The input is 80 percent of the panel width, title_h tall, and centred in the edit band:
        // y = 75.6 + 16.38 = 91.98 in the example.
        ViewUtils.setFrameMargins((dt_w - line_w)/2, title_h + (edit_h - title_h)/2, line_w, title_h, inputView);
        // A full-width 1 px line above the buttons, and a 1 px vertical line at the panel's
        // midpoint between Cancel and Confirm.
        ViewUtils.setFrameMargins(0, title_h+edit_h, dt_w, 1, h_line1);
        ViewUtils.setFrameMargins(btn_w, title_h+edit_h, 1, btn_h, h_line2);
        ViewUtils.setFrameMargins(0, title_h+edit_h, btn_w, btn_h, cancelButton);
        ViewUtils.setFrameMargins(btn_w, title_h+edit_h, btn_w, btn_h, confirmButton);

        // Title and button text are 35 percent of the title height, which is 26.46 px in the
        // example.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h * 0.35f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h * 0.35f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h * 0.35f);

        ViewUtils.setRoundedBackground(0xFFFFFFFF, 0, 0,
                dt_h * 0.07f, panel);
    }
}
