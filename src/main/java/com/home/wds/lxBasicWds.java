/*
 * Builds a modal overlay: a half-transparent dark layer holding a white panel with a title row, a
 * content area and a bottom row of two buttons. init builds the views and hides the overlay; show
 * stores the callback, raises the overlay above its siblings and makes it visible. A button tap
 * reports 1 for confirm or 0 for cancel, but onClick does not hide the overlay, so the callback
 * decides when to call dismiss. Subclasses add rows by overriding getContentRows and
 * layoutContent, which setLayoutParams calls once a fixed size arrives.
 */
package com.home.wds;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lcfld.trbfpv.R;

import unnamed.AndroidUtils;

/**
 * Full-cover overlay with a title, a content area and cancel / confirm buttons; it starts hidden
 * and reports the buttons to the Callback given to show().
 */
public class lxBasicWds extends FrameLayout implements View.OnClickListener {
    public interface Callback {
        /** which: 0 cancel, 1 confirm */
        void onClick(lxBasicWds dialog, int which);
    }

    public static final String TAG = "lxBasicWds";
    public Context          context        = null;
    public Callback         callback       = null;
    public FrameLayout      container      = null;
    public TextView         titleView      = null;
    public Button           cancelButton   = null;
    public Button           confirmButton  = null;
    /** Size of the centred panel, set in setLayoutParams. */
    public float            panelWidth     = 0;
    public float            rowHeight      = 0;

    public lxBasicWds(@NonNull Context context) {
        super(context);
        // init runs from this constructor, so an override in a subclass runs before that
        // subclass's field initialisers.
        init(context);
    }

    public void init(@NonNull Context context) {
        this.context = context;
        // 0x80000000 is black at half alpha, which dims whatever lies beneath the panel.
        this.setBackgroundColor(0x80000000);
        this.addView(container = new FrameLayout(context));
        container.setBackgroundColor(Color.WHITE);
        container.addView(titleView = new TextView(context));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xff303030);
        cancelButton = createButton(R.string.promitview_cancel);
        confirmButton = createButton(R.string.promitview_determine);
        // Being clickable, the overlay consumes touches so they do not reach views beneath it.
        this.setClickable(true);
        // The overlay stays hidden until show() is called.
        dismiss();
    }

    public final Button createButton(int textRes) {
        Button btn = new Button(context);
        container.addView(btn);
        btn.setText(textRes);
        btn.setAllCaps(false);
        btn.setTextColor(0xff1ea2d4);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setOnClickListener(this);
        return btn;
    }

    /**
     * type is not read here; it is only passed on to overrides.
     */
    public void show(int type, Callback callback) {
        this.callback = callback;
        bringToFront();
        this.setVisibility(VISIBLE);
    }

    public void dismiss() {
        this.setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Any view other than confirmButton that reaches this listener counts as cancel (0).
            callback.onClick(this, v == confirmButton ? 1 : 0);
        }
    }

    /**
     * Lays out the content rows of a subclass between the title and the buttons; the panel is
     * rowHeight tall for each row.
     */
    public int getContentRows() {
        return 1;
    }

    public void layoutContent(float y) {
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes are MATCH_PARENT or WRAP_CONTENT, which carry no pixel size, so the panel
        // is laid out only once exact dimensions are given.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        // Worked example: for 1280 x 720, vm = 720, panelWidth = 648 and rowHeight = 90; with one
        // content row the panel is 270 tall and sits at x 316, y 225.
        float vm = Math.min(params.width, params.height);
        panelWidth = vm * 0.9f;
        rowHeight = vm / 8f;
        // The two extra rows hold the title and the buttons.
        float ph = rowHeight * (getContentRows() + 2);
        AndroidUtils.setFrameLayoutMargins((params.width - panelWidth) / 2f, (params.height - ph) / 2f, panelWidth, ph, container);
        AndroidUtils.setFrameLayoutMargins(0, 0, panelWidth, rowHeight, titleView);
        // Content starts one row down, just under the title, in container coordinates.
        layoutContent(rowHeight);
        // The buttons split the bottom row in half, cancel on the left and confirm on the right.
        AndroidUtils.setFrameLayoutMargins(0, ph - rowHeight, panelWidth / 2f, rowHeight, cancelButton);
        AndroidUtils.setFrameLayoutMargins(panelWidth / 2f, ph - rowHeight, panelWidth / 2f, rowHeight, confirmButton);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.4f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);
    }
}
