/*
 * Implements a horizontal zoom slider whose thumb, track and scale label come from an inflated
 * layout. The position is kept as percent in 0 to 1 and maps linearly onto minValue through
 * maxValue. toDisplayScale turns such a value into the shown factor 1 + (value - 1) * 10, and
 * toPercent inverts that mapping. Touch moves update percent through setValue and report state
 * codes 1 (down), 2 (move) and 0 (up or cancel) to the listener. setLayoutParams must run before
 * the thumb can be placed, because trackLength and the heights used by setValue start at zero.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import java.util.Locale;

import unnamed.AndroidUtils;

public class lxSclSlider extends FrameLayout {
	public interface SliderListener {
		void onStateChanged(lxSclSlider pTs , int fState);
	}

	public static final String TAG = "lxSclSlider";
	public Context context = null;
	public View rootView = null;
	public FrameLayout trackView = null;
	public FrameLayout thumbView = null;
	public TextView valueText = null;
	public SliderListener listener = null;
	public float layoutHeight = 0.0f;
	public float trackLength = 0.0f;
	public float thumbWidth = 40.0f;
	public float thumbHeight = 40.0f;
	public float textWidth = 40.0f;
	public float textHeight = 15.0f;
	public float maxValue = 5.9f;
	public float minValue = 1.0f;
	public float percent = 0.0f;
	public boolean enabled = true;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;

	public lxSclSlider(@NonNull Context context) {
		super(context);
		init(context);
	}

	public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public final void init(Context ctx){
		context = ctx;

		rootView = LayoutInflater.from(context).inflate(R.layout.lx_sclslder, this , true );// 装载主视图
		trackView = rootView.findViewById( R.id.lxSclSliderBgView);
		thumbView = rootView.findViewById( R.id.lxSclSliderThView);
		valueText = rootView.findViewById( R.id.lxSclSliderText);
		valueText.setVisibility( GONE );
	}

	public float toPercent( float fin ){  // x -> percent
		// With the default range of 1.0 to 5.9, a displayed 11 gives value 2.0 and a percent of 1
		// / 4.9, about 0.204. The result is not clamped.
		return ( ((fin-1)/10+1 - minValue) / (maxValue-minValue));
	}

	public boolean isEnable(){
		return enabled;
	}

	public void setRange(float fMin , float fMax ){
		minValue = Math.min(fMin, fMax);
		maxValue = Math.max(fMin, fMax);
		// The stored percent is kept, so the thumb stays in place while the value it stands for
		// moves into the new range.
		setValue(percent);
	}

	public void setValueAndTip( float fin , int fSet ){
		// fin is a raw range value, not a display factor. An fSet of zero hides the label, and any
		// other value shows it.
		setValue((fin - minValue) / (maxValue-minValue));
		if( fSet == 0 ){
			valueText.setVisibility(GONE);
		}else{
			valueText.setVisibility(VISIBLE);
		}
	}

	public float toDisplayScale( float fIn ){
		if( fIn <minValue )
			fIn = minValue;
		else if( fIn >maxValue )
			fIn = maxValue;

		// Clamps to the range first, so with the defaults 1.0 maps to x1.0 and 5.9 maps to x50.0.
		return (1+(fIn-1)*10);
	}

	public float getPercent(){
		return percent;
	}

	public float getValue(){
		return ((maxValue-minValue)*percent + minValue);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		super.onTouchEvent( motionEvent );
		if( !( enabled ) ){
			return false;
		}

		float sX = motionEvent.getX();
		// The thumb's center follows the finger because half the thumb width is subtracted before
		// dividing by the track length. With thumbWidth 40 and trackLength 360, x 200 gives 180 /
		// 360 = 0.5.
		float eX = sX - thumbWidth/2;
		switch (motionEvent.getAction()) {
			// A press only shows the label; the thumb first moves on ACTION_MOVE.
			case MotionEvent.ACTION_DOWN:// 按下
				if( listener!=null ){
					listener.onStateChanged(this ,1 );
				}
				valueText.setVisibility(VISIBLE);
				return true;
			case MotionEvent.ACTION_MOVE://按下后移动
				setValue( eX/trackLength );
				if( listener!=null ){
					listener.onStateChanged( this , 2 );
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if( listener!=null ){
					listener.onStateChanged( this , 0 );
				}
				valueText.setVisibility(GONE);
				return true;
		}
		// Returning true for every action keeps the later events of the gesture coming to this
		// view.
		return true;
	}

	public void setEnable( boolean isEn ){
		enabled = isEn;
		// A disabled slider is dimmed and ignores touches, since onTouchEvent returns false early.
		setAlpha( isEn ?1.0f:0.3f );
		setClickable(enabled);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		int fWd = params.width;
		int fHg = params.height;
		if( fWd<0 || fHg<0){
			return ;
		}

		// The track thickness fDs is a fixed fraction of the width, and the square thumb is 1.5625
		// times that. For a width of 400, fDs is about 22.97, the thumb about 35.89 and
		// trackLength about 364.1. The track is inset on each side by 85 percent of half a thumb
		// and is vertically centered on the thumb, which sits on the bottom edge.
		float fDs = fWd*0.057416268f;
		thumbWidth = thumbHeight = 1.5625f*fDs;
		layoutHeight = fHg;
		trackLength = fWd-thumbWidth;
		textHeight = fHg*0.4f;
		textWidth = fWd;

		AndroidUtils.setFrameLayoutMargins( thumbWidth*0.85f/2 ,fHg-thumbWidth+(thumbWidth-fDs)/2 ,fWd-thumbWidth*0.85f ,fDs , trackView );
		AndroidUtils.setFrameLayoutMargins( 0 ,0 ,textWidth ,textHeight , valueText );

		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX , textHeight*0.8f );

		// Places the thumb again at the current percent for the new size.
		setValue(percent);
	}

	public void setValue(float fin){
		float fnout = fin;
		// Out-of-range input is clamped, so a drag past either end pins the thumb there.
		if (fnout <= 0.0f)// 纠正
			fnout = 0.0f;
		else if (fnout >= 1.0f)
			fnout = 1.0f;
		percent = fnout;

		// The thumb's left edge moves along trackLength, so at percent 1 its right edge meets the
		// view's right edge.
		AndroidUtils.setFrameLayoutMargins( trackLength*fnout , layoutHeight-thumbHeight , thumbWidth , thumbHeight , thumbView );
		float fxs = toDisplayScale( getValue() );
		// Formatting with an English locale always gives a period as the decimal separator, for
		// example x3.5.
		valueText.setText( String.format(Locale.ENGLISH , "x%.1f" , fxs ) );
	}
}
