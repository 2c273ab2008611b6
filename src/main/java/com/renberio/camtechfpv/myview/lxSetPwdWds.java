/*
 * Shows a full-screen black overlay with a centred square panel. The panel holds a title, three
 * labelled password inputs (old, new, repeat), a tip line, and cancel and confirm buttons. show()
 * stores the listener, fills in the old password and makes the overlay visible. Confirm passes the
 * three raw texts to the listener. Cancel hides the overlay and dismisses the keyboard. Every
 * child is sized in setLayoutParams from the shorter side of the view.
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

public class lxSetPwdWds extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the three field texts exactly as typed. The panel does not compare or check them,
     * and it stays visible after onSubmit.
     */
    public interface SubmitListener {
        void onSubmit(lxSetPwdWds view, String oldPwd, String newPwd, String dubPwd);
    }

    public static final String TAG = "lxSetPwdWds";
    public SubmitListener   listener       = null;
    public Context          context        = null;
    public FrameLayout      container      = null;

    public TextView         titleView        = null;
    public TextView         tipView          = null;
    public TextView         oldPwdLabel      = null;
    public lxInputView      oldPwdInput      = null;
    public TextView         newPwdLabel      = null;
    public lxInputView      newPwdInput      = null;
    public TextView         dubPwdLabel      = null;
    public lxInputView      dubPwdInput      = null;
    public Button           cancelButton     = null;
    public Button           confirmButton    = null;
    /**
     * True between show() and hide(). Nothing else in this class reads it.
     */
    public boolean          showing          = false;

    public void hide () {
        showing = false;
        this.setVisibility(GONE);
        ViewUtils.hideKeyboardFor(context, oldPwdInput.getEditView());
    }

    /**
     * align below zero gives start alignment, above zero gives end alignment, and zero centres the
     * text. init passes Gravity.NO_GRAVITY, which is 0, so both buttons are centred. The text
     * colour switches from black to a light blue according to view state.
     */
    public final Button createButton(@NonNull Context context, String text,
                                int align, FrameLayout parent) {
        Button btn = new Button(context);
        parent.addView(btn);
        btn.setGravity(
            align < 0 ?
            (Gravity.START | Gravity.CENTER_VERTICAL) :
                (align > 0 ? (Gravity.END |  Gravity.CENTER_VERTICAL)
                    : Gravity.CENTER));
        btn.setText(text);
        btn.setAllCaps(false);
        ViewUtils.setTextColorStateList(
            context, btn, Color.BLACK, 0xff63c8e6);
        btn.setPadding(0,0,0,0);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setOnClickListener(this);
        return btn;
    }

    /**
     * Each input is created in password mode with no text, so values are masked until show() fills
     * the old one.
     */
    public final lxInputView createInput(@NonNull Context context, FrameLayout parent){
        lxInputView view = new lxInputView(context);
        parent.addView(view);
        view.setTypeAndText(lxInputView.InputType.PASW, null, null);
        return view;
    }

    /**
     * The inputs must exist before hide() runs at the end, because hide() hides the keyboard for
     * the old-password input.
     */
    public final void init(@NonNull Context context) {
        this.context = context;
        this.setBackgroundColor(Color.BLACK);

        container = ViewFactory.createFrameLayout(this.context, this, 0);

        titleView = ViewFactory.createTextView(
            this.context, container, this.context.
            getString(R.string.setWiFiPwdView_title), Color.WHITE, 0, null);
        tipView = ViewFactory.createTextView(
            this.context, container, this.context.
                getString(R.string.setWiFiPwdView_tip), Color.WHITE, 0, null);

        oldPwdLabel = ViewFactory.createTextView(
            this.context, container, this.context.
                getString(R.string.setWiFiPwdView_oldpwd),
                Color.WHITE, -1, null);
        oldPwdInput = createInput(this.context, container);

        newPwdLabel = ViewFactory.createTextView(
            this.context, container, this.context.
                getString(R.string.setWiFiPwdView_newpwd),
                Color.WHITE, -1, null);
        newPwdInput = createInput(this.context, container);

        dubPwdLabel = ViewFactory.createTextView(
            this.context, container, this.context.
                getString(R.string.setWiFiPwdView_dubpwd),
                Color.WHITE, -1, null);
        dubPwdInput = createInput(this.context, container);

        cancelButton = createButton(this.context,
            this.context.getString(R.string.promitview_cancel),
            Gravity.NO_GRAVITY, container);
        confirmButton = createButton(this.context,
            this.context.getString(R.string.promitview_determine),
            Gravity.NO_GRAVITY, container);

        // A clickable overlay consumes taps, so touches on its black area do not reach views
        // underneath.
        this.setClickable(true);
        hide();
    }

    /**
     * Only the old-password field is refilled here. The new and repeat fields keep whatever text
     * they held from an earlier showing.
     */
    public void show(String oldPwd, SubmitListener listener) {
        this.listener = listener;
        showing = true;

        oldPwdInput.setTypeAndText(lxInputView.InputType.PASW, oldPwd, null);

        this.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Confirm does not hide the panel. Closing it after a submit is left to the listener, or
        // to the cancel button.
        if (v == confirmButton) {
            if (listener != null) {
                listener.onSubmit(this, oldPwdInput.getText(),
                     newPwdInput.getText(), dubPwdInput.getText());
            }
        } else if (v == cancelButton) {
            hide();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // No check is made for negative or zero sizes here. The values are used as given.
        final float vw = params.width;
        final float vh = params.height;
        final float vm = Math.min(vw, vh);

        // Row height: vm*0.12 always exceeds vm/10 for positive vm, so lh works out to vm/10.
        // Example: vw=1080, vh=1920 gives vm=1080 and lh=108.
        final float lh = Math.min(vm * 0.12f, vm / 10f);

        final float lw = vm * 0.8f;
        final float bw = vm * 0.5f * 0.7f;
        final float iw = lw;

        // These offsets centre the square panel. For the example, lx=0 and ly=420.
        final float lx = (vw - vm) / 2f;
        final float ly = (vh - vm) / 2f;

        ViewUtils.setFrameMargins(lx, ly, vm, vm, container);
        // rows are placed relative to the container
        float y = 0;
        ViewUtils.setFrameMargins(0, 0, vm, lh, titleView); y += lh;

        // With lw=864, the side margin m is 108. hat is always 0, so every row starts exactly at
        // y.
        final float m = (vm - lw) / 2f;
        float hat = (lh - lh) / 2f;
        ViewUtils.setFrameMargins(m, y + hat, lw, lh, oldPwdLabel); y += lh;
        ViewUtils.setFrameMargins(m, y + hat, iw, lh, oldPwdInput); y += lh;
        ViewUtils.setFrameMargins(m, y + hat, lw, lh, newPwdLabel); y += lh;
        ViewUtils.setFrameMargins(m, y + hat, iw, lh, newPwdInput); y += lh;
        ViewUtils.setFrameMargins(m, y + hat, lw, lh, dubPwdLabel); y += lh;
        ViewUtils.setFrameMargins(m, y + hat, iw, lh, dubPwdInput); y += lh;

        // The title takes one row and the six label/input rows come next, then the tip. After the
        // tip, y=8*108=864. Half a row of spacing brings the buttons to y=918, ending at 1026,
        // inside the 1080 panel.
        ViewUtils.setFrameMargins(m, y + hat, lw, lh, tipView); y += lh;
        y += lh / 2f;
        // Each button is centred in its half of the panel. bw=378 and bm=(540-378)/2=81, so cancel
        // sits at x=81 and confirm at x=621.
        float bm = (vm / 2f - bw) / 2f;
        ViewUtils.setFrameMargins(bm, y, bw, lh, cancelButton);
        ViewUtils.setFrameMargins(vm / 2f + bm, y, bw, lh, confirmButton);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.4f);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.3f);
        oldPwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.35f);
        newPwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.35f);
        dubPwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.35f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.35f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 0.35f);

        // The container's colour has zero alpha, so only the rounding takes effect there. The two
        // buttons get opaque white rounded backgrounds.
        ViewUtils.setRoundedBackground(0x00ffffff, 0, 0, vm * 0.07f, container);
        ViewUtils.setRoundedBackground(0xffffffff, 0, 0, vm * 0.07f, cancelButton);
        ViewUtils.setRoundedBackground(0xffffffff, 0, 0, vm * 0.07f, confirmButton);
    }

    public lxSetPwdWds(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSetPwdWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSetPwdWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
