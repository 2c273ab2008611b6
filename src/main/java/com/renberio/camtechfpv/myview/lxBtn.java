/*
 * A Button with a selected flag, a pair of background resources, a pair of text colours and an
 * enabled flag. Each selection change goes through setSel, which stamps selectTime and calls
 * setMode, which redraws through applyState. setEnable also redraws through applyState, so the
 * flag passed there comes from whichever of setMode or setEnable ran last. The click listener is
 * kept in a field so setEnable can detach it and attach it again.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewUtils;

public class lxBtn extends Button {
    public static final String       TAG = "lxBtn";
    public  boolean selected = false;
    public  boolean modeFlag = false;
    public  boolean enabled  = true;
    public  int selBgRes   = 0;
    public  int normalBgRes = 0;
    /**
     * Milliseconds since the epoch when last selected, or 0 while not selected.
     */
    public  long selectTime = 0;

    public  boolean           pressed  = false;
    public  int               index;
    public  Object            tag      = null;
    public  Context           context;
    public  int             normalTextColor = 0;
    public  int             selTextColor    = 0;
    public  OnClickListener clickListener   = null;

    public lxBtn(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

	public void setSelState(boolean _selected, int _selBgRes, int _norBgRes) {
        // Skips the redraw when neither the state nor the resources change.
        if ((selected == _selected) && (selBgRes == _selBgRes) && (normalBgRes == _norBgRes)) {
            return;
        }

        selBgRes = _selBgRes;
        normalBgRes = _norBgRes;
        setSel(_selected);
    }

    public void setSelAndMode(boolean _selected, boolean _modeFlag, int _selBgRes, int _norBgRes) {
        // Returns early only when nothing changed, the mode included.
        if ((selected == _selected) && (modeFlag == _modeFlag) && (selBgRes == _selBgRes) && (normalBgRes == _norBgRes)) {
            return;
        }

        selBgRes = _selBgRes;
        normalBgRes = _norBgRes;
        modeFlag = _modeFlag;
        setSel(_selected);
    }

    /**
     * Always redraws, and resets selectTime, even if nothing changed; setAllCaps(false) keeps the
     * label as given.
     */
    public void setStyle(boolean _selected, boolean _modeFlag, int _norTextColor, int _selTextColor) {
        setAllCaps(false);
        modeFlag = _modeFlag;
        normalTextColor = _norTextColor;
        selTextColor = _selTextColor;
        setSel(_selected);
    }

    public void setTextAndStyle(boolean _selected, boolean _modeFlag, String _text, int _norTextColor, int _selTextColor) {
        setText(_text);
        setStyle(_selected, _modeFlag, _norTextColor, _selTextColor);
    }

    /**
     * The parameter hides the field, so this.selected is the button's real state. With true, a
     * single resource is applied: normalBgRes when selected, selBgRes when not. With false, both
     * resources go to ViewUtils.setStateBackground, in an order set by the selection. Nothing
     * changes when both resources are 0.
     */
    public final void applyState(boolean selected) {
        if ((normalBgRes != 0) || (selBgRes != 0)) {
            if (selected) {
                if (this.selected) {
                    setBackgroundResource(normalBgRes);
                } else {
                    setBackgroundResource(selBgRes);
                }

            } else {
                if (this.selected) {
                    ViewUtils.setStateBackground(context, this, normalBgRes, selBgRes);
                } else {
                    ViewUtils.setStateBackground(context, this, selBgRes, normalBgRes);
                }

            }
        }
        // Text colour follows the real selection: selTextColor when selected, otherwise
        // normalTextColor.
        if (!TextUtils.isEmpty(getText())) {//If there is a text then we need to set the color too
            setTextColor(this.selected ? selTextColor : normalTextColor);
        }
    }

    public boolean toggleSel() {
        setSel(!selected);
        return selected;
    }

    public boolean getIsEnable() {
        return enabled;
    }

    public boolean getSel() {
        return selected;
    }

    public void setEnable(boolean isEnabled) {
        enabled = isEnabled;
        // Calls super directly so the stored clickListener survives and can be attached again on
        // re-enable.
        super.setOnClickListener(enabled ? clickListener : null);
        setClickable(enabled);
        setFocusable(enabled);
        setAlpha(enabled ? 1.0f : 0.3f);
        // This and setMode pass different flags into applyState, so whichever runs last decides the
        // background style.
        applyState(enabled);
    }

    public void setMode(boolean modeF) {
        modeFlag = modeF;
        applyState(modeF);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Records the listener so setEnable can restore it later.
        super.setOnClickListener(l);
        clickListener = l;
    }

    public void setSel(boolean sel) {
        selected = sel;
        selectTime = sel ? System.currentTimeMillis() : 0;
        // Skips the visual update while context is not yet set.
        if (context == null) {
            return;
        }
        setMode(modeFlag);
    }
}
