/*
 * Provides a full-screen overlay with a semi-transparent backdrop that centers a rounded dialog
 * holding a title, a scrollable message and either two buttons (cancel and ok) or one wide ok
 * button. show fills in the texts, picks the button set, lets the listener adjust the message view
 * through onShow, optionally arms a timeout on the handler, then makes the overlay visible. hide
 * cancels that timeout, and results come back through Listener.onResult as No, Ok or TimOut. Sizes
 * come from setLayoutParams via layoutViews, and the unitHeight it stores is reused by show for
 * the title height, so the layout should be applied before the first show.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.AndroidUtils;
import unnamed.ViewUtils;

public class lxPromitView extends LinearLayout implements View.OnClickListener {
	public static final String TAG = "lxPromitView";

	public enum Result {
		TimOut,
		No,
		Ok,
		;
		/**
		 * Returns a new array on each call, listing the three results in declaration order.
		 */
		public static Result[] all(){ return new Result[] { TimOut, No, Ok, }; }
	}

	public interface Listener {
		void onShow(lxPromitView pProm , TextView txtPromi);
		void onResult(lxPromitView pProm , Result res);
	}

	public Listener listener = null;
	public int frameColor = 0xFFFFFFFF;
	public int textColor = 0xFF303030;
	public int lineColor = 0x80999999;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the view, and the timeout runs there.
	 */
	public Handler handler = new Handler();
	public Context context = null;
	public LinearLayout contentLayout = null;
	public TextView titleView = null;
	public TextView tipView = null;
	public FrameLayout buttonBar = null;
	public TextView cancelButton = null;
	public TextView okButton = null;
	public TextView singleOkButton = null;
	public FrameLayout horizontalLine = null;
	public FrameLayout verticalLine = null;
	public boolean showing = false;
	/**
	 * Posted by show only when a positive timeout is given. It reports TimOut before hiding, so
	 * the listener is called while the overlay is still shown.
	 */
	public Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if( listener!=null )
				listener.onResult(lxPromitView.this ,Result.TimOut );
			hide();
		}
	};
	public float layoutWidth = 0.0f;
	public float layoutHeight = 0.0f;
	/**
	 * Button and row height in pixels, overwritten by layoutViews; until then show uses the
	 * default 30 for the title's minimum height.
	 */
	public float unitHeight = 30;

	public lxPromitView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public lxPromitView(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxPromitView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void hide(){
		// A second call returns at once; only the first removes the pending timeout and hides the
		// view.
		if( !( showing ) )
			return;
		handler.removeCallbacks(timeoutRunnable);
		showing = false;
		setVisibility( View.GONE );
	}

	public void showError(String pTil , String pTxt , String btCan ,String btOk , long tm ,Listener lis ){
		show(0xFFDD5555 ,pTil ,pTxt ,btCan ,btOk ,tm ,lis );
	}

	public final void init(Context pth){
		context = pth;

		// Child order fixes the vertical stacking of title, message and button bar. Inside the bar
		// the views overlap and are separated only by their margins, and the two divider lines are
		// added last so they draw over the buttons.
		contentLayout = createLinear(0 , true , this);
		titleView = createText(null , textColor , 0 , contentLayout );
		tipView = createText(null , textColor , 0 , contentLayout );

		buttonBar = createFrame(0 , contentLayout );
		cancelButton = createText(null , textColor , 0 , buttonBar );
		cancelButton.setOnClickListener(this);
		okButton = createText(null , textColor , 0 , buttonBar );
		okButton.setOnClickListener(this);

		singleOkButton = createText(null , textColor , 0 , buttonBar );
		singleOkButton.setOnClickListener(this);
		horizontalLine = createFrame(lineColor , buttonBar );
		verticalLine = createFrame(lineColor , buttonBar );

		/* init */
		tipView.setVerticalScrollBarEnabled(true);
		// Lets a long message scroll within the height limits set in layoutViews.
		tipView.setMovementMethod(ScrollingMovementMethod.getInstance());

		/* init */
		setCancelButtonColors( textColor ,0xFF999999 );
		setOkButtonColors( 0xFFDD5555 , 0xFF999999 );

		{
			this.setClickable(true);
			// The overlay itself is clickable, so touches on the dimmed backdrop are consumed
			// instead of reaching views underneath.
			this.setBackgroundColor(0x80000000);
			this.setVisibility(GONE);
			this.setGravity(Gravity.CENTER);
		}

		singleOkButton.setVisibility(GONE);
	}

	public final FrameLayout createFrame(int cr , ViewGroup vg ){
		FrameLayout dv = new FrameLayout(context);
		dv.setBackgroundColor( cr );
		vg.addView(dv);
		return dv;
	}

	public final LinearLayout createLinear(int cr , boolean joi , ViewGroup vg ){
		LinearLayout dv = new LinearLayout(context);
		dv.setBackgroundColor( cr );
		dv.setOrientation(joi?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL );
		vg.addView(dv);
		return dv;
	}

	public TextView getTipV(){
		return tipView;
	}

	public final TextView createText(String txt , int txtC , int bSet , ViewGroup vg ){
		// bSet below zero aligns to the start, above zero aligns to the end and zero centers; the
		// text is vertically centered in every case.
		int bView = bSet<0?(Gravity.START|Gravity.CENTER_VERTICAL):(bSet>0?(Gravity.END|Gravity.CENTER_VERTICAL):Gravity.CENTER);
		TextView dv = new TextView(context);
		dv.setBackgroundColor( 0x00000000 );
		dv.setPadding( 0 , 0 , 0 , 0 );
		dv.setAllCaps(false);
		dv.setSingleLine(false);
		dv.setText( txt );
		dv.setTextColor( txtC );
		dv.setGravity(bView);
		dv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		vg.addView(dv);
		return dv;
	}

	public final void layoutViews(float fWd , float fHg){
		if( fWd<=0 || fHg<=0)
			return;
		float fBgR = 0.7f;
		// The dialog width is 70 percent of the shorter side and the unit height is 7.5 percent of
		// the longer side, capped at 120 px. For 1920 by 1080 this gives fBNX 756, fBng 120 and
		// half width 378, a message height between 240 and 600 px, padding and corner size 30,
		// title text 39.6 px and other text 48 px.
		float fBNX = fBgR*Math.min(fWd,fHg);
		float fBng = Math.min( 120 ,0.075f*Math.max(fWd,fHg) );
		unitHeight = fBng;
		float fBgD = fBNX/2;

		tipView.setMinHeight( (int)(fBng*2.0f) );
		tipView.setMaxHeight( (int)(Math.min( fBng*5.0f , fHg*0.8f )) );

		// These heights follow the content.
		AndroidUtils.setLinearLayoutMargins( 0 , 0 , fBNX ,LayoutParams.WRAP_CONTENT , contentLayout );
		AndroidUtils.setLinearLayoutMargins( 0 , 0 , fBNX ,LayoutParams.WRAP_CONTENT , titleView );
		AndroidUtils.setLinearLayoutMargins( 0 , 0 , fBNX ,LayoutParams.WRAP_CONTENT , tipView );

		// In two-button mode the bar is split into halves of fBgD with a one-pixel vertical line
		// at the split. The single ok button spans the whole width, and the horizontal line marks
		// the bar's top edge.
		AndroidUtils.setLinearLayoutMargins( 0 , 0 , fBNX ,fBng , buttonBar );
		AndroidUtils.setFrameLayoutMargins( 0 , 0 , fBgD ,fBng , cancelButton );
		AndroidUtils.setFrameLayoutMargins( fBgD , 0 , fBgD ,fBng , okButton );

		AndroidUtils.setFrameLayoutMargins( 0 , 0 , fBNX ,fBng , singleOkButton );
		AndroidUtils.setFrameLayoutMargins( 0 , 0 , fBNX , 1 , horizontalLine );
		AndroidUtils.setFrameLayoutMargins( fBgD , 0 , 1 ,fBng , verticalLine );

		float fRs = fBng/4;
		int bRs = (int)fRs;
		titleView.setPadding(bRs ,0,bRs, 0);
		tipView.setPadding(bRs,0,bRs,bRs);

		float fBgs = 0.33f*fBng;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX , fBgs);
		fBgs = 0.4f*fBng;
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX , fBgs );
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , fBgs);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , fBgs);
		singleOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , fBgs);

		ViewUtils.setRoundedBackground(frameColor ,2 , 0x80FFFFFF, fRs , contentLayout );
	}

	public void setCancelButtonColors(int bg, int txt){
		ViewUtils.setTextColorStateList( context , cancelButton , bg ,txt );
	}

	/**
	 * Applies to both the paired ok button and the single one, so either button layout gets the
	 * same colors.
	 */
	public void setOkButtonColors(int bg, int txt){
		ViewUtils.setTextColorStateList( context , okButton , bg ,txt );
		ViewUtils.setTextColorStateList( context , singleOkButton , bg ,txt );
	}

	/**
	 * tiC colors the title. An empty title keeps a minimum height of a fifth of unitHeight instead
	 * of a full unit. An empty btLeft switches to the single ok button, which carries btRight's
	 * text.
	 */
	public void show(int tiC , String til , String txt, String btLeft, String btRight, long tm, Listener lis ){
		listener = lis;
		titleView.setText(til);
		titleView.setTextColor(tiC);
		titleView.setMinHeight( (int)(TextUtils.isEmpty( til )?(unitHeight*0.2f):unitHeight) );
		tipView.setText(txt);
		cancelButton.setText(btLeft);
		okButton.setText(btRight);
		singleOkButton.setText(btRight);

		if( TextUtils.isEmpty(btLeft) ){
			cancelButton.setVisibility(GONE);
			okButton.setVisibility(GONE);
			verticalLine.setVisibility(GONE);
			singleOkButton.setVisibility(VISIBLE);
		}else{
			cancelButton.setVisibility(VISIBLE);
			okButton.setVisibility(VISIBLE);
			verticalLine.setVisibility(VISIBLE);
			singleOkButton.setVisibility(GONE);
		}

		// Clears any timeout from an earlier show, so only the most recent call can time out.
		handler.removeCallbacks(timeoutRunnable);
		// Message gravity and ok colors are reset on every show; a listener that wants other
		// values must set them in onShow, which runs after these resets.
		tipView.setGravity(Gravity.CENTER);
		setOkButtonColors( 0xFFDD5555 , 0xFF999999 );

		// onShow runs before the message visibility is decided below, so text set on txtPromi
		// there still counts.
		if( listener!=null )
			listener.onShow(this ,tipView );

		if( tm>0 ){
			handler.postDelayed(timeoutRunnable ,tm);
		}
		showing = true;

		bringToFront();
		// An empty message is hidden, so the dialog collapses to the title and buttons.
		tipView.setVisibility( TextUtils.isEmpty(tipView.getText())?GONE:VISIBLE );
		setVisibility( View.VISIBLE );
	}

	public void showInfo(String pTil, String pTxt, String btCan, String btOk, long tm, Listener lis) {
		show( textColor, pTil, pTxt, btCan, btOk, tm, lis);
	}

	public void showWarning(String pTil, String pTxt, String btCan, String btOk, long tm, Listener lis) {
		show( 0xFFFFF000,pTil,pTxt, btCan, btOk, tm, lis);
	}

	@Override
	public void onClick(View pView ) {
		// Cancel hides and reports No only when a listener is set; with none, the click does
		// nothing.
		if( pView==cancelButton ){ // No
			if( listener!=null ){
				hide();
				listener.onResult(this ,Result.No );
			}
		}else if( pView==okButton || pView ==singleOkButton ){ // Ok
			// Ok reports without hiding, so the overlay stays up until the listener or a pending
			// timeout calls hide.
			if( listener!=null ){
				listener.onResult(this ,Result.Ok );
			}
		}
	}

	/**
	 * Uses the same mapping as createText: negative aligns to the start, positive to the end and
	 * zero centers. Because show resets the gravity to center, call this after show or from
	 * onShow.
	 */
	public void setTextGy(int bSet){
		int bView = bSet<0?(Gravity.START|Gravity.CENTER_VERTICAL):(bSet>0?(Gravity.END|Gravity.CENTER_VERTICAL):Gravity.CENTER);
		tipView.setGravity(bView);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		float fWd = params.width;
		float fHg = params.height;
		layoutWidth = fWd;
		layoutHeight = fHg;
		// The size is stored and passed on unchecked; layoutViews itself skips MATCH_PARENT,
		// WRAP_CONTENT and zero sizes.
		layoutViews( fWd, fHg );
	}
}
