/*
 * A help entry with up to three stacked text rows (title, content, footer) and a white one-pixel
 * divider under each of the first two. setTexts hides each row whose text is empty, ties each
 * divider to its row, and counts the visible rows, which setLayoutParams then uses to split the
 * height. For that reason setTexts and setIdn should come before the layout params. A click on a
 * row is passed to HelpClickListener with index 0, 1 or 2.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.AndroidUtils;
import unnamed.ViewFactory;

public class lxHelpItView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxVTextBtn";
    public Context context = null;

    public TextView titleText = null;
    public TextView contentText = null;
    public TextView footerText = null;
    public FrameLayout divider1 = null;
    public FrameLayout divider2 = null;

    public HelpClickListener listener = null;

    /**
     * Horizontal inset applied on both sides of each row and divider; it is read only when layout
     * params are set.
     */
    public float idn = 0.0f;

    /**
     * Number of visible rows, set by setTexts; it stays 1 until then.
     */
    public int rowCount = 1;
    public lxHelpItView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        this.titleText = ViewFactory.createTextView(this.context, this, null, Color.WHITE, -1, this);
        this.contentText = ViewFactory.createTextView(this.context, this, null, Color.WHITE, -1, this);
        this.footerText = ViewFactory.createTextView(this.context, this, null, Color.WHITE, -1, this);
        this.divider1 = ViewFactory.createFrameLayout(this.context, this, Color.WHITE);
        this.divider2 = ViewFactory.createFrameLayout(this.context, this, Color.WHITE);

        // The alpha byte is zero, so this background is fully transparent.
        this.setBackgroundColor(0x00F7F7F7);
    }

    public void setTexts(String titleStr, String contentStr, String footerStr) {
        this.titleText.setText(titleStr);
        this.contentText.setText(contentStr);
        this.footerText.setText(footerStr);

        // Divider visibility follows the title and content strings, and the next two lines copy it
        // back to those rows.
        divider1.setVisibility(TextUtils.isEmpty(titleStr) ? GONE : VISIBLE);
        divider2.setVisibility(TextUtils.isEmpty(contentStr) ? GONE : VISIBLE);
        titleText.setVisibility(divider1.getVisibility());
        contentText.setVisibility(divider2.getVisibility());
        footerText.setVisibility(TextUtils.isEmpty(footerStr) ? GONE : VISIBLE);

        this.rowCount = 0;
        if (this.titleText.getVisibility() == VISIBLE) this.rowCount ++;
        if (this.contentText.getVisibility() == VISIBLE) this.rowCount ++;
        if (this.footerText.getVisibility() == VISIBLE) this.rowCount ++;
    }

    @Override
    public void onClick(View v) {
        // Index -1 means the click came from another child, and it is ignored.
        int indexID = -1;
        if (v == this.titleText) indexID = 0;
        else if (v == this.contentText) indexID = 1;
        else if (v == this.footerText) indexID = 2;

        if (indexID != -1 && this.listener != null) this.listener.onItemClick(this, indexID);
    }

    public void setIdn(float idn) {
        this.idn = idn;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;

        // Sizes of zero or below, which include MATCH_PARENT and WRAP_CONTENT, skip the layout.
        if (width <= 0 || height <= 0) return;

        // 80% of the height is split over the visible rows. Example: height 300 with 3 rows gives
        // pY 80 and 26.4 px text; with 2 rows pY is 120. Each visible row takes the next slot, so
        // a hidden title moves content and footer up one slot.
        float pY = height * 0.8f / this.rowCount;
        float contentY = this.titleText.getVisibility() == VISIBLE ? pY : 0;
        float footerY = contentY + (this.contentText.getVisibility() == VISIBLE ? pY : 0);

        // Each row spans the width minus the inset on both sides and is one slot high.
        AndroidUtils.setFrameLayoutMargins(this.idn, 0, width - this.idn * 2, pY, this.titleText);
        AndroidUtils.setFrameLayoutMargins(this.idn, contentY, width - this.idn * 2, pY, this.contentText);
        AndroidUtils.setFrameLayoutMargins(this.idn, footerY, width - this.idn * 2, pY, this.footerText);
        // Each divider sits on the last pixel of the title's and the content's slot.
        AndroidUtils.setFrameLayoutMargins(this.idn, pY - 1, width - this.idn * 2, 1,this.divider1);
        AndroidUtils.setFrameLayoutMargins(this.idn, contentY + pY - 1, width - this.idn * 2, 1, this.divider2);

        float txt = pY * 0.33f;
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt);
        this.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt);
        this.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt);
    }

    public interface HelpClickListener {
        void onItemClick(lxHelpItView view, int itemIndex);
    }
}
