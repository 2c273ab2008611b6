/*
 * Draws a settings-style row: a title on the left, a value over the same area, an optional square
 * icon at the right end and a thin divider at the bottom. setLayoutParams stores the pixel size,
 * and layoutViews sizes everything from the height. The value's left padding depends on the
 * title's measured text width, so setTexts runs the layout again with the stored size after
 * changing both texts.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;
import unnamed.ViewUtils;

public class lxRlTextBtn extends FrameLayout {
	public static final String TAG = "lxRlTextBtn";

	public Context    context   = null;
	public TextView valueView = null;
	public TextView    titleView   = null;
	public ImageView  rightImage   = null;
	public FrameLayout bottomLine = null;

	public Object     userData  = null; // 传参
	public int        color  = 0xFFFFFFFF;
	public float      layoutWidth        = 0;
	public float      layoutHeight        = 0;
	public float      textScale = 0.4f;  // 前景 为标题限制 字体

	public lxRlTextBtn(@NonNull Context context ) {
		super(context);
		init(context);
	}

	public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public final void init(Context ctx){
		context = ctx;

		valueView = ViewFactory.createTextView( context , this ,null ,0x80333333,1, null );
		titleView = ViewFactory.createTextView( context , this ,null ,0xFF333333,-1, null );
		rightImage = ViewFactory.createImageView( context , this ,0,true );
		bottomLine = ViewFactory.createFrameLayout( context , this ,0x30333333 );

		// The icon starts hidden; setRimg with a non-zero resource shows it, and the layout
		// reserves its square only while it is visible.
		rightImage.setVisibility(GONE);
	}

	public void setTexts(String fTx , String rTx ){
		titleView.setText( fTx );
		valueView.setText( rTx );
		layoutViews(layoutWidth,layoutHeight);
	}

	public void setTextColors(int fTxc , int rTxc ){
		titleView.setTextColor(fTxc);
		valueView.setTextColor( rTxc );
	}

	public final void layoutViews(float fWd , float fHg){
		if( fWd<=0 || fHg<=0 )
			return;

		// With the icon visible, the value area stops one height short of the right edge so the
		// icon square fits there; the icon itself is placed at fWd minus fHg either way.
		boolean bImgF = rightImage.getVisibility()==View.VISIBLE;
		ViewUtils.setFrameMargins(0,0,fWd-(bImgF?fHg:0),fHg , valueView );
		ViewUtils.setFrameMargins(0,0,fWd,fHg , titleView );
		ViewUtils.setFrameMargins(fWd-fHg,0,fHg,fHg , rightImage );

		// For a 600 by 90 row with textScale 0.4: text 36 px and side padding 30, with the divider
		// one pixel high at y 89 spanning x 30 to 570; with the icon shown, the value area is 510
		// wide.
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX , textScale*fHg );
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX , textScale*fHg );

		int bPd = (int)(fHg/3);
		titleView.setPadding( bPd ,0 , 0 , 0 );
		// Starting the value's text half a height past the title's measured width keeps the two
		// from overlapping. With the icon shown there is no right padding, because the value area
		// already ends before the icon.
		valueView.setPadding( (int)(fHg/2+ ViewUtils.measureTextWidth(titleView)) ,0 , (bImgF?0:bPd) , 0 );

		ViewUtils.setFrameMargins( bPd ,fHg-1 , fWd-bPd*2 , 1 , bottomLine );
	}

	public String getValue(){
		return valueView.getText().toString();
	}

	public void setBtLineColor( int cr ){
		bottomLine.setBackgroundColor( cr );
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		int fWd = params.width;
		int fHg = params.height;
		// Only negative sizes such as MATCH_PARENT and WRAP_CONTENT are rejected here; zero is
		// stored and then skipped by layoutViews.
		if( fWd<0 || fHg<0){
			return ;
		}

		layoutViews( layoutWidth=fWd , layoutHeight=fHg );
	}

	public void setRimg(int rid){
		rightImage.setImageResource( rid );
		rightImage.setVisibility( rid==0?GONE:VISIBLE );
	}

	/**
	 * Unlike setTexts, this and setValue, setRimg and settxtScl do not run the layout, so value
	 * padding, icon space and text size update only at the next setTexts or setLayoutParams.
	 */
	public void setText(String fTx ){
		titleView.setText( fTx );
	}

	public void setValue(String rTx ){
		valueView.setText( rTx );
	}

	public void settxtScl(float fScale){
		textScale = fScale;
	}
}
