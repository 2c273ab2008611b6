/*
 * Builds a top bar from the lx_top_view layout, with a left button, a centred title, a right
 * button, and a 1px line that stays hidden. setLayoutParams records the fixed size, reads the
 * status bar height and sets the button row height to the shorter side minus that height.
 * layoutButtons then places everything below the status bar. rlBtnType switches between square
 * centred side buttons and double-width buttons with text aligned outward. Taps on the left and
 * right buttons reach the listener along with the side.
 */
package com.renberio.camtechfpv.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.AndroidUtils;

public class lxTopView extends FrameLayout implements View.OnClickListener {
    public enum ButtonSide {
        Nil, Left, Right;
    }

    public interface ClickListener {
        void onTopViewClick(lxTopView view, ButtonSide side);
    }

    public static final String TAG     = "lxTopView";
    public Context             context = null;

    public View        rootView        = null;
    public View        stubView        = null;
    public Button      leftButton      = null;
    public TextView    titleView       = null;
    public Button      rightButton     = null;
    /**
     * Gets left and right taps. When it is null, taps do nothing.
     */
    public ClickListener
                listener        = null;

    public float       viewWidth       = 0;
    public float       viewHeight      = 0;
    public float       statusBarHeight = 0;
    public float       buttonSize      = 0;

    /**
     * 0 means square side buttons. Any other value doubles their width and aligns their text
     * toward the outer edges.
     */
    public int         rlBtnType       = 0;

    public String getTitleText () {
        return titleView == null ? "" : titleView.getText().toString();
    }

    public final void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(
            R.layout.lx_top_view, this, true);

        stubView = rootView.findViewById(R.id.lxTopViewStv);

        leftButton = rootView.findViewById(R.id.lxTopViewLeft);
        titleView = rootView.findViewById(R.id.lxTopViewTitle);
        rightButton = rootView.findViewById(R.id.lxTopViewRight);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The line is positioned in layoutButtons but stays GONE unless shown from outside this
        // class.
        stubView.setVisibility(GONE);
    }

    public Button getLeftButton () {
        return leftButton;
    }

    public Button getRightButton () {
        return rightButton;
    }

    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public TextView getTitleView () {
        return titleView;
    }

    /**
     * Returns without doing anything until a positive size is known. Every child starts at
     * statusBarHeight, so the bar's content sits below the system status bar.
     */
    public final void layoutButtons(float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: w=1080, h=200, status bar 60 gives buttonSize=140. With type 0, bs=140, the
        // title spans x=140 to 940 and the right button starts at 940. With any other type, bs=280
        // and the title width shrinks to 520.
        final float bs = rlBtnType == 0 ? buttonSize : (buttonSize * 2f);

        AndroidUtils.setFrameLayoutMargins(0, statusBarHeight, w, 1, stubView);

        AndroidUtils.setFrameLayoutMargins(bs, statusBarHeight,
            w - bs * 2, buttonSize, titleView);

        AndroidUtils.setFrameLayoutMargins(0, statusBarHeight, bs, buttonSize,
            leftButton);
        AndroidUtils.setFrameLayoutMargins(w - bs, statusBarHeight, bs, buttonSize,
            rightButton);

        // The title is 56px and the button texts 50px for buttonSize=140.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.5f);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.8f);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.8f);

        // Outward padding only applies to wide buttons, for example 28px when buttonSize is 140,
        // keeping text off the screen edges.
        final int lps = rlBtnType == 0 ? 0 : (int) (buttonSize * 0.2f);
        leftButton.setPadding(lps, 0, 0, 0);
        rightButton.setPadding(0, 0, lps, 0);

        leftButton.setGravity(rlBtnType == 0 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        rightButton.setGravity(rlBtnType == 0 ? Gravity.CENTER :Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public lxTopView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs,
                     @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getRlBtnType() {
        return rlBtnType;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the two button ids are routed to the listener. Any other view reaching this handler
        // is ignored.
        switch (v.getId()) {
            case R.id.lxTopViewLeft:
                if (listener != null) {
                    listener.onTopViewClick(this, ButtonSide.Left);
                }
                break;
            case R.id.lxTopViewRight:
                if (listener != null) {
                    listener.onTopViewClick(this, ButtonSide.Right);
                }
                break;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so with those the stored size and layout
        // stay unchanged.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        viewWidth = params.width;
        viewHeight = params.height;

        statusBarHeight = AndroidUtils.getStatusBarHeightPx(context);

        // The bar's shorter side includes the status bar, so removing it leaves the height of the
        // button row.
        buttonSize = Math.min(viewWidth, viewHeight) - statusBarHeight;

        layoutButtons(viewWidth, viewHeight);
    }

    /**
     * Before setLayoutParams has stored a size, viewWidth is 0 and layoutButtons returns at once.
     * The new type then takes effect at the next setLayoutParams.
     */
    public void setRlBtnType (int type) {
        rlBtnType = type;
        layoutButtons(viewWidth, viewHeight);
    }
}
