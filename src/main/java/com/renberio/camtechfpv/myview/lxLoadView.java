package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.AndroidUtils;

/**
 * Loading overlay shown while a request runs: a spinner and a message over a dimmed backdrop that
 * takes the touches. It stays GONE until show(), and lays itself out from setLayoutParams.
 */
public class lxLoadView extends FrameLayout {
	public static final String TAG = "lxLoadView";

	public interface OnTimeoutListener {
		void onTimeout(lxLoadView view);
	}

	public OnTimeoutListener listener = null;
	public Handler handler = new Handler();
	public ProgressBar progressBar = null;
	public TextView textView = null;
	public Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Hidden first, so the listener may show it again.
			hide();
			if( listener!=null )
				listener.onTimeout(lxLoadView.this);
		}
	};

	public lxLoadView(@NonNull Context context) {
		super(context);
		progressBar = new ProgressBar(context);
		addView(progressBar);
		textView = new TextView(context);
		textView.setTextColor(0xFFFFFFFF);
		textView.setGravity(Gravity.CENTER);
		addView(textView);
		setClickable(true);
		setBackgroundColor(0x80000000);
		setVisibility(GONE);
	}

	/** A timeout of zero or less means the overlay stays until hide(). */
	public void show(String msg, long tm, OnTimeoutListener lis) {
		listener = lis;
		textView.setText(msg);
		handler.removeCallbacks(timeoutRunnable);
		if( tm>0 )
			handler.postDelayed(timeoutRunnable, tm);
		bringToFront();
		setVisibility(VISIBLE);
	}

	public void hide() {
		handler.removeCallbacks(timeoutRunnable);
		setVisibility(GONE);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		float fWd = params.width, fHg = params.height;
		if( fWd<=0 || fHg<=0 )
			return;
		// The spinner is a tenth of the shorter side, centred, with the message below it.
		float fSz = 0.1f*Math.min(fWd, fHg);
		AndroidUtils.setFrameLayoutMargins((fWd-fSz)/2, (fHg-fSz)/2, fSz, fSz, progressBar);
		AndroidUtils.setFrameLayoutMargins(0, (fHg+fSz)/2, fWd, fSz, textView);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz*0.4f);
	}
}
