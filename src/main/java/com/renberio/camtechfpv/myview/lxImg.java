/*
 * An ImageView that switches between a normal and a selected image, and shows the opposite image
 * while it is pressed. setStateImages or setSel store the two resource ids and the selected flag.
 * setSel rebuilds a StateListDrawable through applyStateDrawable whenever both ids are non-zero.
 * setEnable dims the view and drops the pressed variant while the view is disabled.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImg extends ImageView
{
    public static final String TAG = "lxBtn";

    public Context context;
    public boolean selected = false;
    public int normalResId = 0;
    public int selectedResId = 0;
    /**
     * Wall-clock milliseconds of the last switch to selected. setSel resets it to 0 whenever it
     * clears the selection.
     */
    public long selectTime = 0;
    public int extra_int = 0;
    public boolean extra_flag = false;
    public Object tag = null;

    public lxImg(@NonNull Context context) {
        super(context);
        this.context = context;
    }
    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /** 设置普通、选中两种状态的图片，并切换到指定状态 */
    public void setStateImages(boolean sel, int normal_res, int sel_res) {
        // Skips all work when neither the state nor either image changed, so repeated calls with
        // the same values don't rebuild the drawable.
        if (selected == sel && normalResId == normal_res && selectedResId == sel_res) {
            return;
        }

        normalResId = normal_res;
        selectedResId = sel_res;

        this.setFocusable(true);
        this.setClickable(true);

        setSel(sel);
    }

    /**
     某些情况android:src图片是动态更换的，并且需要同时支持按下后显示不同的图片，
     方法用StateListDrawable将不同的图片和状态绑定
     */
    public void applyStateDrawable(Context context, int normal_res, int sel_res) {
        if (context != null) {
            // If either id is 0, the current image is left as it is. A negative id leaves that
            // state's drawable null.
            if (normal_res == 0 || sel_res == 0) {
                return;
            }

            // StateListDrawable uses the first state set that matches. So the pressed+enabled
            // entry must come before the enabled-only one, and the empty set, added last, catches
            // every other state, such as disabled.
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable normalDrawable = null;
            Drawable selectedDrawable = null;
            if (normal_res >= 0) {
                normalDrawable = context.getResources().getDrawable(normal_res);
            }
            if (sel_res >= 0) {
                selectedDrawable = context.getResources().getDrawable(sel_res);
            }
            // 选中
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedDrawable);
            // 普通
            stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
            // 默认
            stateListDrawable.addState(new int[] {}, normalDrawable);

            setImageDrawable(stateListDrawable);
        }
    }

    public boolean toggleSel() {
        setSel(!selected);
        return selected;
    }

    public boolean getSel() {
        return selected;
    }

    public void setEnable(boolean flag) {
        setClickable(flag);
        // A disabled view is drawn at 30 percent opacity and stops taking clicks.
        setAlpha(flag ? 1.0f : 0.3f);
        if (flag) {
            if (selected) {
                applyStateDrawable(context, selectedResId, normalResId);
            } else {
                applyStateDrawable(context, normalResId, selectedResId);
            }
        } else {
            // While disabled, a plain resource is shown with no pressed variant, matching the
            // current selection.
            if (selected) {
                setImageResource(selectedResId);
            } else {
                setImageResource(normalResId);
            }
        }
    }

    public void setSel(boolean flag) {
        selected = flag;
        selectTime = (selected ? System.currentTimeMillis() : 0);
        if (context != null) {
            // Until both ids are set, the flag and time change but the image stays. When selected,
            // the selected image becomes the resting one and the normal image the pressed one. For
            // example, with normal A and selected B, selected=true shows B, and A while pressed.
            if (normalResId != 0 && selectedResId != 0) {
                if (selected) {
                    applyStateDrawable(context, selectedResId, normalResId);
                } else {
                    applyStateDrawable(context, normalResId, selectedResId);
                }
            }
        }
    }
}
