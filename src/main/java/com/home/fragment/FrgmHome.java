package com.home.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.NewControlActivity;
import com.renberio.camtechfpv.myview.lxTiBtView;

import unnamed.AndroidUtils;

/**
 * Home page: the start button leads into the flight screen once the device is ready, and the
 * setup button asks the host to set the device's WiFi password.
 */
public class FrgmHome extends FrgmBasic implements View.OnClickListener {
    public static  final   String  TAG = "FrgmHome";

    public interface OnSetupClickListener {
        void onSetupClick();
    }

    public OnSetupClickListener setupListener   = null;
    public lxTiBtView          startBtn        = null;
    public lxTiBtView          setupBtn        = null;
    /** Kept so a state reported before the views exist is applied when they are built. */
    public boolean             deviceReady     = false;

    @Override
    public void  setupViews(ViewGroup root) {
        startBtn    = createButton(root, R.mipmap.start_btn_nor, R.mipmap.start_btn_pre);
        setupBtn    = createButton(root, R.mipmap.setup_btn_nor, R.mipmap.setup_btn_pre);
        startBtn.setEnabled(deviceReady);
    }

    @Override
    public void  onScreenSizeChanged(float width, float height) {
        // Two square buttons side by side, centred in the area above the bottom bar.
        float   areaHeight  = height - topInset;
        float   size        = Math.min(width / 4f, areaHeight * 0.5f);
        float   top         = (areaHeight - size) / 2f;
        AndroidUtils.setFrameLayoutMargins(width / 2f - size * 1.25f, top, size, size, startBtn);
        AndroidUtils.setFrameLayoutMargins(width / 2f + size * 0.25f, top, size, size, setupBtn);
    }

    /**
     * The start button only works while the device is ready; the bottom bar follows the same
     * state through the panel listener.
     */
    public void  setDeviceReady(boolean ready) {
        deviceReady = ready;
        if (startBtn != null) {
            startBtn.setEnabled(ready);
        }
        if (panelListener != null) {
            panelListener.onStateChanged(ready);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startBtn && deviceReady) {
            AndroidUtils.startActivityByClass(activity, NewControlActivity.class, null);
        } else if (v == setupBtn && setupListener != null) {
            setupListener.onSetupClick();
        }
    }

    public final lxTiBtView createButton(ViewGroup parent, int normalIco, int pressedIco) {
        lxTiBtView button = new lxTiBtView(activity);
        button.setStyle(normalIco, pressedIco, 0xFF00D1FE, 0xFF00E87F);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }
}
