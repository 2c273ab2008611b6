/*
 * Full-screen activity that shows one of two images over a background, with a return button and a
 * pair of arrow buttons that switch between the images. onCreate builds every view in code inside
 * the act_main_view frame, then sizes them once from the display metrics in layoutViews. It then
 * calls setPanelVisibility(true) so the left image and its button show first. Each arrow button
 * flips that shared visibility state, and both the return button and the back key finish the
 * activity.
 */
package com.renberio.camtechfpv.actOther;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;

import unnamed.AndroidUtils;

public class ActEmail extends ActBasic {
	public static final String TAG = "ActEmail";
	public lxImg returnBtn, leftBtn, rightBtn;

	public FrameLayout mainView = null;
	public ImageView bgView = null, leftIcon = null, rightIcon = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AndroidUtils.setFullScreen(this, true);
		setContentView(R.layout.activity_basic);
		mainView = (FrameLayout) findViewById(R.id.act_main_view);
		bgView = new ImageView(this);
		// Views are added in drawing order, so the background sits under the two images and the
		// buttons added later are drawn on top of both.
		mainView.addView(bgView);
		leftIcon = new ImageView(this);
		mainView.addView(leftIcon);
		rightIcon = new ImageView(this);
		mainView.addView(rightIcon);
		bgView.setBackgroundResource(R.mipmap.acthelp_bg);
		leftIcon.setImageResource(R.mipmap.email_icon1);
		rightIcon.setImageResource(R.mipmap.email_icon2);
		leftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		returnBtn = new lxImg(this);
		mainView.addView(returnBtn);
		returnBtn.setStateImages(false, R.mipmap.return_btn_nor,
				R.mipmap.return_btn_sel);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		leftBtn = new lxImg(this);
		mainView.addView(leftBtn);
		leftBtn.setStateImages(false, R.mipmap.email_leftbtn_nor,
				R.mipmap.email_leftbtn_sel);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPanelVisibility(false);
			}
		});
		rightBtn = new lxImg(this);
		mainView.addView(rightBtn);
		rightBtn.setStateImages(false, R.mipmap.email_rightbtn_nor,
				R.mipmap.email_rightbtn_sel);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPanelVisibility(true);
			}
		});
		// layoutViews must run after all six views exist, since it positions each of them;
		// setPanelVisibility likewise needs both buttons and both icons created.
		layoutViews();
		setPanelVisibility(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sizes come from the full display in pixels, used as left, top, width and height. For
	 * 1280x720 the return button is 79.2 square at (18, 0) and the image area is 1000x500 at (140,
	 * 110). Both arrow buttons sit at height 320.4: leftBtn just right of the image area at x
	 * 1140, and rightBtn just left of it at x 60.8.
	 */
	private void layoutViews() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float w = dm.widthPixels;
		float h = dm.heightPixels;
		float returnBtnSize = h * 0.11f;
		float circleHeight = Math.min(w, h) * 500.0f / 720.0f;
		float circleWidth = Math.max(w, h) * 1000.0f / 1280.0f;
		float returnBtnLeft = 0.025f * h;
		float circleLeft = (w - circleWidth) / 2.0f;
		float circleTop = (h - circleHeight) / 2.0f;
		float returnBtnTop = (h - returnBtnSize) / 2.0f;
		AndroidUtils.setFrameLayoutMargins(returnBtnLeft, 0f, returnBtnSize,
				returnBtnSize, returnBtn);
		AndroidUtils.setFrameLayoutMargins(0f, 0f, w, h, bgView);
		AndroidUtils.setFrameLayoutMargins(circleLeft, circleTop, circleWidth,
				circleHeight, leftIcon);
		AndroidUtils.setFrameLayoutMargins(circleLeft, circleTop, circleWidth,
				circleHeight, rightIcon);
		AndroidUtils.setFrameLayoutMargins(circleLeft + circleWidth,
				returnBtnTop, returnBtnSize, returnBtnSize, leftBtn);
		AndroidUtils.setFrameLayoutMargins(circleLeft - returnBtnSize,
				returnBtnTop, returnBtnSize, returnBtnSize, rightBtn);

	}

	/**
	 * True shows leftIcon and leftBtn and hides the other pair, and false does the reverse, so one
	 * image and one arrow button are visible after each call.
	 */
	public final void setPanelVisibility(boolean isRight) {
		leftBtn.setVisibility(isRight ? View.VISIBLE : View.GONE);
		rightBtn.setVisibility(isRight ? View.GONE : View.VISIBLE);
		leftIcon.setVisibility(isRight ? View.VISIBLE : View.GONE);
		rightIcon.setVisibility(isRight ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
