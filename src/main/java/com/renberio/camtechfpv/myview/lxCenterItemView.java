/*
 * A settings-style row view that lays out a full-size background image, a square left icon, a
 * title, an optional right-hand sub text, a square arrow on the right and a one-pixel bottom line,
 * all sized from the row height. Content setters such as setIconText, setIconTwoText and
 * setTextOnly choose which children are visible. setLayoutParams then reads those visibilities to
 * place the children, so content should be set before the layout params. The selection state is
 * shared by setSel, onTouchEvent and the layout code: it picks the title color, the arrow image or
 * rotation and, when tinting is on, the sub text's rounded background. Taps are reported to
 * ItemClickListener, which decides whether the selection changes.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.AppLog;
import unnamed.ViewUtils;

public class lxCenterItemView extends FrameLayout {
    public static final String TAG = "lxStoreView";

    public Context context = null;
    public ImageView mainImage = null;
    public ImageView iconImage = null;
    public TextView titleText = null;
    public TextView subText = null;
    public ImageView arrowImage = null;
    public FrameLayout bottomLine = null;

    public int index = -1;
    public ItemClickListener listener = null;
    /**
     * Fraction of the row height used as the title text size in pixels; it is read only in
     * setLayoutParams, so a change through setTextScl shows on the next layout.
     */
    public float textScale = 0.35f;
    /**
     * Height of the sub text box and the basis of its tinted background radius, 70% of the row
     * height; it stays zero until layout params with exact sizes arrive.
     */
    public float contentHeight = 0.0f;

    public float width = 0.0f;
    public float height = 0.0f;
    /**
     * Left inset of the title when there is no icon, and of the bottom line: 25% of the row
     * height.
     */
    public float idn = 0.0f;

    public int normalColor = 0xff666666;
    public int selectedColor = 0xff3eb2db;

    /**
     * When true, setSel swaps the arrow between the two resources below instead of rotating it.
     */
    public boolean useCustomIcons = false;
    public int normalIconRes = 0;
    public int selectedIconRes = 0;

    public boolean selected = false;

    public int colorA = 0xffffffff;
    public int colorB = 0xff666666;

    public int unselectedTint = 0xff666666;
    public int selectedTint = 0xff3eb2db;

    public boolean tintEnabled = false;
    public boolean touchEnabled = true;
    /**
     * Counts MOVE events of the current press, capped at 200, to tell a tap from a drag.
     */
    public int pressCount = 0;

    public lxCenterItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setSubTextShow(boolean show) {
        this.subText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIconText(int icon, String text, int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.iconImage.setImageResource(icon);
        this.titleText.setText(text);
        this.arrowImage.setVisibility(VISIBLE);
        this.subText.setVisibility(GONE);
        this.iconImage.setVisibility(VISIBLE);
    }

    public void setIconTwoText(int icon, String text, String rText, int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.iconImage.setImageResource(icon);
        this.titleText.setText(text);
        this.subText.setText(rText);
        this.arrowImage.setVisibility(GONE);
        this.subText.setVisibility(VISIBLE);
        this.iconImage.setVisibility(VISIBLE);
    }

    public void setTextOnly(String text, int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.iconImage.setImageResource(0);
        this.titleText.setText(text);
        this.arrowImage.setVisibility(VISIBLE);
        this.subText.setVisibility(GONE);
        this.iconImage.setVisibility(GONE);
    }

    /**
     * Children are added in this order, so later ones draw above earlier ones: the background
     * image is under everything and the bottom line is on top.
     */
    public final void initViews(@NonNull Context context) {
        this.context = context;
        this.addView(this.mainImage = new ImageView(this.context));
        this.addView(this.iconImage = new ImageView(this.context));
        this.addView(this.titleText = new TextView(this.context));
        this.addView(this.arrowImage = new ImageView(this.context));
        this.arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(this.subText = new TextView(this.context));
        this.addView(this.bottomLine = new FrameLayout(this.context));
        // The alpha byte is low, so this is a faint white line.
        this.bottomLine.setBackgroundColor(0x30FFFFFF);

        this.arrowImage.setImageResource(R.mipmap.center_nexticon);

        this.titleText.setTextColor(this.normalColor);
        this.subText.setTextColor(Color.BLACK);

        this.titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        this.subText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        this.titleText.setSingleLine(false);
        this.subText.setSingleLine(false);

        // The sub text starts hidden, so a plain row shows only the title and arrow until
        // setIconTwoText or setSubTextShow reveals it.
        this.subText.setVisibility(GONE);
    }

    /**
     * Places the sub text at the right edge and reserves room for it through the title's right
     * padding; it does nothing until setLayoutParams has stored positive sizes.
     */
    public final void layoutSubText() {
        if (this.width <= 0.0f || this.height <= 0.0f || this.contentHeight <= 0.0f) return;

        boolean hasSub = this.subText.getVisibility() == VISIBLE;
        boolean hasIcon = this.arrowImage.getVisibility() == VISIBLE;

        float b = this.contentHeight * 0.3f;
        // The sub text box is its measured text width plus 30% of contentHeight, but never
        // narrower than 1.5 row heights. Example: height 100, contentHeight 70 and text 60 px wide
        // give max(81, 150) = 150, so with width 1000 the box starts at x 850, 15 px from the top.
        float rw = hasSub ? Math.max(ViewUtils.measureTextWidth(this.subText) + b, this.height * 1.5f) : 0.0f;
        float lw = this.width - rw;
        float top = (this.height - this.contentHeight) / 2.0f;
        ViewUtils.setFrameMargins(lw, top, rw, this.contentHeight, this.subText);

        // The title keeps clear of whatever sits at the right: the sub text box, else the square
        // arrow one row height wide, else a small gap of 15% of contentHeight (10 px in the
        // example above after the int cast).
        float ipw = hasSub ? rw : (hasIcon ? this.height : b / 2.0f);
        this.titleText.setPadding(0, 0, (int) ipw, 0);
    }

    /**
     * True keeps the image's aspect ratio; false stretches it over the whole row.
     */
    public void setImage(int res, boolean bScale) {
        this.mainImage.setImageResource(res);
        this.mainImage.setScaleType(bScale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
    }

    public float getIdn() {
        return this.idn;
    }

    public boolean getSel() {
        return this.selected;
    }

    /**
     * The new images show on the next setSel, not here.
     */
    public void setSelectedImages(int normalRes, int selectedRes) {
        this.normalIconRes = normalRes;
        this.selectedIconRes = selectedRes;
        this.useCustomIcons = true;
        this.arrowImage.setVisibility(VISIBLE);
        this.subText.setVisibility(GONE);
    }

    public void setColors(int colorA, int colorB, int uTint, int sTint) {
        this.colorA = colorA;
        this.colorB = colorB;
        this.unselectedTint = uTint;
        this.selectedTint = sTint;
    }

    /**
     * Flips the selection through setSel so the arrow, color and tint follow, and returns the new
     * state.
     */
    public  boolean toggleSelected() {
        this.setSel(!this.selected);
        return this.selected;
    }

    public interface ItemClickListener {
        void onCenterItemClick(lxCenterItemView itemView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled row returns false, so it does not consume the gesture. Otherwise every event
        // is consumed, and the selection is never changed here; the listener must call setSel or
        // toggleSelected to change it.
        if (!this.touchEnabled) return false;

        super.onTouchEvent(event);

        int evAction = event.getAction();
        switch (evAction) {
            case MotionEvent.ACTION_DOWN:
                this.pressCount = 0;
                // As press feedback, the title shows the color of the opposite selection state.
                this.titleText.setTextColor(this.selected ? this.normalColor : this.selectedColor);
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.pressCount < 200) this.pressCount ++;
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                // Fewer than 18 MOVE events, counted rather than measured as a distance, is
                // treated as a tap.
                if (this.pressCount < 18 && this.listener != null) this.listener.onCenterItemClick(this);
                break;
        }
        // Ending or cancelling the press restores the title color of the actual selection state.
        if (evAction == MotionEvent.ACTION_UP || evAction == MotionEvent.ACTION_CANCEL) this.titleText.setTextColor(this.selected ? this.selectedColor : this.normalColor);
        return true;
    }

    public void setBtmLineShow(boolean show) {
        this.bottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void setChNimgFlag(boolean bChNimg) {
        this.useCustomIcons = bChNimg;
    }

    public void setEnable(boolean enable) {
        this.touchEnabled = enable;
        // Alpha 0.3 dims the row while its touches are ignored.
        this.setAlpha(enable ? 1.0f : 0.3f);
    }

    public void setEnableRtxtSel(boolean enable) {
        // Turns on the rounded sub text background that setSel paints.
        this.tintEnabled = enable;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative, so only exact pixel sizes trigger the layout
        // below.
        if (params.width < 0 || params.height < 0) return;

        this.width = params.width;
        this.height = params.height;
        this.idn = this.height * 0.25f;
        this.contentHeight = this.height * 0.7f;

        boolean hasIcon = this.iconImage.getVisibility() == VISIBLE;
        boolean hasSub = this.subText.getVisibility() == VISIBLE;
        // Example: width 1000 and height 100 with an icon give idn 25 and contentHeight 70, a
        // title from x 100 with width 800, and the arrow square at x 900.
        float lx = hasIcon ? this.height : this.idn;
        float rw = this.width - this.height;
        float lw = rw - lx;

        // With the default textScale 0.35, a 100 px row gets a 35 px title and a 29.75 px sub
        // text.
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textScale * this.height);
        this.subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textScale * this.height * 0.85f);

        ViewUtils.setFrameMargins(0, 0, this.width, this.height, this.mainImage);
        ViewUtils.setFrameMargins(0, 0, this.height, this.height, this.iconImage);
        ViewUtils.setFrameMargins(lx, 0, lw, this.height, this.titleText);
        ViewUtils.setFrameMargins(rw, 0, this.height, this.height, this.arrowImage);

        // The line lies on the last pixel row and starts at idn; its width is the full width minus
        // idn with sub text and minus twice idn without, which is 975 or 950 px in the example.
        ViewUtils.setFrameMargins(this.idn, this.height - 1, this.width - (hasSub ? this.idn : 2.0f * this.idn), 1, this.bottomLine);

        this.layoutSubText();
        // Applied again after sizing because the tinted background radius depends on
        // contentHeight.
        this.setSel(this.selected);
    }
    public void setRText(String text) {
        this.subText.setText(text);
        // Layout runs again because the sub text box width follows the text width.
        this.layoutSubText();
    }

    public void setRTextGGravity(int d) {
        // Negative aligns to the start, positive to the end, and zero centers.
        this.subText.setGravity(d < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : (d > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER));
    }

    public void setRtextColor(int color) {
        this.subText.setTextColor(color);
    }

    public void setSel(boolean sel) {
        this.selected = sel;
        if (this.useCustomIcons) {
            this.arrowImage.setImageResource(this.selected ? this.selectedIconRes : this.normalIconRes);
        } else {
            this.arrowImage.setRotation(this.selected ? 90 : 0);
        }

        AppLog.debug(TAG, "setSel: %s  %b %b 0x%08x, 0x%08x", this.titleText.getText(), this.useCustomIcons, this.selected, this.normalIconRes, this.selectedIconRes);
        this.titleText.setTextColor(this.selected ? this.selectedColor : this.normalColor);

        if (this.tintEnabled) {
            // The radius is half of contentHeight, so before any layout the background has square
            // corners.
            ViewUtils.setRoundedBackground(this.selected ? this.selectedTint : this.unselectedTint, Color.TRANSPARENT, Color.TRANSPARENT, this.contentHeight / 2.0f, this.subText);
        }
    }

    public void setText(String rText) {
        this.titleText.setText(rText);
    }

    public void setTextScl(float scl) {
        this.textScale = scl;
    }
}
