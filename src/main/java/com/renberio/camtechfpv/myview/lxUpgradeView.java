/*
 * A modal progress panel that inflates its layout and swallows clicks so views beneath it get
 * none. It lays out a centred box whenever layout params are set. The box is 70% of the width,
 * capped at 700 px, and half as tall. The progress bar sits in the box's upper half and the
 * message text fills the lower half. setProgess passes its integer straight to the progress bar.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.AndroidUtils;

public class lxUpgradeView extends FrameLayout {
    public View rootView = null;
    public FrameLayout container = null;

    public ProgressBar progressBar = null;
    public TextView messageText = null;

    public lxUpgradeView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(@NonNull Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_upgrade_view, this, true);
        container = rootView.findViewById(R.id.lxUpgradeView);
        progressBar = rootView.findViewById(R.id.lxUpgradeProBar);
        messageText = rootView.findViewById(R.id.lxUpgradeText);

        // 拦截点击，不传给下层视图
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int width = params.width;
        int height = params.height;
        // Negative match_parent or wrap_content sizes skip layout; zero still passes.
        if(width<0 || height<0) return;
        // Example: width 1200 and height 800 give realW min(840,700) = 700, realH 350, left 250
        // and up 225; piPh is 175, bar width 560 at left 70, bar height 58.3 and bar top
        // 175-58.3-17.5 = 99.2.
        float realW = Math.min(width * 0.7f, 700);
        float realH = realW/2f;
        float left = (width-realW)/2f;
        float up = (height-realH)/2f;
        float piPh = realH/2f;
        float piPw = realW*0.8f;
        float piPleft = (realW-piPw)/2f;
        float bh = piPh/3f;

        AndroidUtils.setFrameLayoutMargins(left, up, realW, realH, container);

        AndroidUtils.setFrameLayoutMargins(piPleft, piPh-bh-piPh*0.1f, piPw, bh, progressBar);
        AndroidUtils.setFrameLayoutMargins(0, piPh, realW, piPh, messageText);
        // Text height matches the bar height.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bh);
        messageText.setPadding(5,(int)(piPh*0.1f), 5 ,0);
        // The corner radius is a sixth of the half-box height.
        AndroidUtils.setRoundedBackground( 0xFF333333, 1, 0xFF999999, piPh/6f, container);
    }

    public void setProgess(int v){ //进度条
        // No clamping here; the bar handles the value itself.
        progressBar.setProgress(v);
    }
}
