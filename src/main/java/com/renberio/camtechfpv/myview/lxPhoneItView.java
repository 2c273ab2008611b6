/*
 * Builds a fixed contact panel of three stacked sections, each an icon, a thin white divider and
 * white text: four email labels in a two-by-two grid, one phone label and one web label. The
 * constructors only create the child views from string and image resources. All positions and text
 * sizes are computed in setLayoutParams from the given pixel width and height, with indent as the
 * left and right inset. The indent must therefore be set with setIdn before the layout params are
 * applied.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import unnamed.AndroidUtils;
import unnamed.ViewFactory;

public class lxPhoneItView extends FrameLayout {
	public static final String TAG = "lxVTextBtn";

	public Context context = null;
	public ImageView emailIcon = null;
	public TextView email1Text = null;
	public TextView email2Text = null;
	public TextView email3Text = null;
	public TextView email4Text = null;
	public FrameLayout emailLine = null;

	public ImageView telIcon = null;
	public TextView telText = null;
	public FrameLayout telLine = null;

	public ImageView webIcon = null;
	public TextView webText = null;
	public FrameLayout webLine = null;
	/**
	 * Horizontal inset in pixels on both sides, read only when setLayoutParams runs, so a later
	 * change has no effect until params are set again.
	 */
	public float indent = 0f;

	public lxPhoneItView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public lxPhoneItView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxPhoneItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public final void init(Context ctx){
		context = ctx;

		emailIcon = ViewFactory.createImageView(context , this , R.mipmap.center_email ,true );

		email1Text = ViewFactory.createTextView(context , this , context.getString(R.string.center_phone_email1) , Color.WHITE ,-1 ,null);
		email2Text = ViewFactory.createTextView(context , this , context.getString(R.string.center_phone_email2) , Color.WHITE ,-1 ,null);
		email3Text = ViewFactory.createTextView(context , this , context.getString(R.string.center_phone_email3) , Color.WHITE ,-1 ,null);
		email4Text = ViewFactory.createTextView(context , this , context.getString(R.string.center_phone_email4) , Color.WHITE ,-1 ,null);
		emailLine = ViewFactory.createFrameLayout(context , this ,Color.WHITE);


		telIcon = ViewFactory.createImageView(context , this , R.mipmap.center_tel ,true );
		telText = ViewFactory.createTextView(context , this , context.getString(R.string.center_phone_tel1) , Color.WHITE ,-1 ,null);

		telLine = ViewFactory.createFrameLayout(context , this ,Color.WHITE);

		webIcon = ViewFactory.createImageView(context , this ,R.mipmap.center_web ,true );
		webText = ViewFactory.createTextView(context , this , context.getString(R.string.center_phone_web1) , Color.WHITE ,-1 ,null);

		webLine = ViewFactory.createFrameLayout(context , this ,Color.WHITE);

		this.setBackgroundColor(0xF7F7F7);
	}

	public void setIdn(float idn){
		this.indent = idn;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		float fWd = params.width;
		float fHg = params.height;
		// MATCH_PARENT and WRAP_CONTENT are negative and a zero size gives nothing to scale, so
		// only explicit positive pixel sizes lead to a layout.
		if( fWd<=0 || fHg<=0 ){
			return;
		}

		// Everything scales from fBg, one fifth of the height: icons are fBg squares, each email
		// text row is lFs high and the tel and web rows are fBgD high. For a 1000 by 500 panel
		// with indent 20 this gives fBg 100, lFs 32.5 and fBgD 50, and the sections start at y 0,
		// 165 and 315 and end at 465.
		float fB, fBg = fHg/5;
		float lFs = fBg*0.65f/2.0f;
		float fBgD = fBg/2.0f;
		// The email columns split the width inside the insets into 53 percent on the left and the
		// remainder on the right, for example 508.8 and 451.2 when that width is 960.
		float fWdCt = (fWd-2.0f*indent)*0.53f;
		float fWdEnd = (fWd-2.0f*indent)-fWdCt;

		float fy = 0.0f;
		{
			AndroidUtils.setFrameLayoutMargins(indent , fy , fBg , fBg , emailIcon );

			fy+=fBg;
			// The divider and the first text row share the same top edge, directly below the icon.
			AndroidUtils.setFrameLayoutMargins(indent , fy , fWd-2*indent , 1 , emailLine );

			AndroidUtils.setFrameLayoutMargins(indent , fy , fWdCt , lFs , email1Text );
			AndroidUtils.setFrameLayoutMargins(indent+fWdCt, fy , fWdEnd , lFs , email2Text );
			fy+=lFs;
			AndroidUtils.setFrameLayoutMargins(indent , fy , fWdCt , lFs , email3Text );
			AndroidUtils.setFrameLayoutMargins(indent+fWdCt , fy , fWdEnd , lFs , email4Text );
			fy+=lFs;
		}

		{
			AndroidUtils.setFrameLayoutMargins(indent , fy , fBg , fBg , telIcon );
			fy+=fBg;
			AndroidUtils.setFrameLayoutMargins(indent , fy , fWd-2*indent , 1.0f , telLine );
			AndroidUtils.setFrameLayoutMargins(indent , fy , fWd-2*indent , fBgD , telText );
			fy+=fBgD;
		}

		{
			AndroidUtils.setFrameLayoutMargins(indent , fy , fBg , fBg , webIcon );
			fy+=fBg;
			AndroidUtils.setFrameLayoutMargins(indent , fy , fWd-2*indent , 1.0f , webLine );
			AndroidUtils.setFrameLayoutMargins(indent , fy , fWd-2*indent , fBgD , webText );
		}

		// All six labels share one pixel size, 55 percent of an email row height, for example
		// 17.875 px when lFs is 32.5.
		fB = lFs*0.55f;
		email1Text.setTextSize( TypedValue.COMPLEX_UNIT_PX, fB );
		email2Text.setTextSize( TypedValue.COMPLEX_UNIT_PX, fB );
		email3Text.setTextSize( TypedValue.COMPLEX_UNIT_PX, fB );
		email4Text.setTextSize( TypedValue.COMPLEX_UNIT_PX, fB );
		telText.setTextSize( TypedValue.COMPLEX_UNIT_PX, fB );
		webText.setTextSize( TypedValue.COMPLEX_UNIT_PX, fB );
	}
}
