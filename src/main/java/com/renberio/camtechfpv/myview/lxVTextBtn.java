/*
 * A button with an image stacked over text, with separate image and text colour for the normal and
 * selected states. setStyle stores both sets, and applySelection swaps between them.
 * setLayoutParams records the size, and layoutChildren splits the shorter side, minus padding,
 * between image and text. onTouchEvent dims the view on press and treats movement beyond 18 px as
 * a drag. On release without a drag it calls clickListener, provided clickTimeout ms have passed
 * since the last accepted click. Vec2 is a small 2D point helper whose arithmetic treats null as
 * the origin.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;

import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.AppLog;

public class lxVTextBtn extends FrameLayout {
	public static final String TAG = "lxVTextBtn";

	/**
	 * absDiff, offset, plus, minus and minusVec return new objects; moveTo, set and copyFrom
	 * change this one, and copyFrom ignores null.
	 */
	public static class Vec2{
		public Vec2(){}
		public Vec2(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public Vec2(Vec2 point) {
			x = 0;
			y = 0;
			if(point == null) return;
			this.x = point.x;
			this.y = point.y;
		}

		public float x = 0;
		public float y = 0;

		public Vec2 absDiff(Vec2 right){
			float x = right==null?0:right.x;
			float y = right==null?0:right.y;
			return new Vec2(Math.abs(this.x-x), Math.abs(this.y-y));
		}
		public Vec2 offset(float offx, float offy){
			return new Vec2(x+offx, y+offy);
		}
		public Vec2 plus(Vec2 right){
			float x = right==null?0:right.x;
			float y = right==null?0:right.y;
			return new Vec2(this.x+x, this.y+y);
		}

		public float distanceTo(float x, float y){
			return (float) Math.sqrt(Math.pow(x-this.x, 2) + Math.pow(y-this.y, 2));
		}
		public float distanceToVec(Vec2 point){
			float x = point==null?0:point.x;
			float y = point==null?0:point.y;
			return (float) Math.sqrt(Math.pow(x-this.x, 2) + Math.pow(y-this.y, 2));
		}
		public Vec2 moveTo(float x, float y){
			// Returns old minus new, so moving from (5,5) to (2,3) returns (3,2).
			Vec2 old = new Vec2(this.x-x, this.y-y);
			this.x = x;
			this.y = y;
			return old;
		}
		public void set(float x, float y){
			this.x = x;
			this.y = y;
		}
		public void copyFrom(Vec2 right){
			if(right == null) return;
			this.x = right.x;
			this.y = right.y;
		}
		public Vec2 minus(float x, float y){
			return new Vec2(this.x-x, this.y-y);
		}

		public Vec2 minusVec(Vec2 point){
			float x = point==null?0:point.x;
			float y = point==null?0:point.y;
			return new Vec2(this.x-x, this.y-y);
		}

		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "[%5.1f, %5.1f]", x, y);
		}
	}

	public static interface ClickListener{
		void onClick2(lxVTextBtn btn);
	}

	public Context context = null;
	public View mainView = null;
	public ImageView imageView = null;
	public TextView textView = null;
	public Object tag = null;
	public int placeholderRes =-1;
	public boolean selected = false;
	/**
	 * The images are -1 until setStyle stores real resources; applySelection passes them to
	 * setImageResource.
	 */
	public int normalImage = -1;
	public int selectedImage = -1;
	public int normalTextColor = 0;
	public int selectedTextColor = 0;
	public ClickListener clickListener = null;
	public float topPadding = 0,  bottomPadding = 0;
	public float imageScale = 0.6f, textScale = 0.6f;
	public float width = 0, height = 0;
	public long lastClickTime = 0;
	/**
	 * Minimum gap in milliseconds between two accepted clicks.
	 */
	public long clickTimeout = 10;
	public boolean enabled = true;

	/**
	 * The parent must be non-null. Children get no size until setLayoutParams runs.
	 */
	static public lxVTextBtn create(@NonNull Context context, ViewGroup parent, int normalImage, int selectedImage, String text, int normalTextColor, int selectedTextColor){
		lxVTextBtn btn = new lxVTextBtn(context);
		btn.setStyle(normalImage, selectedImage, text, normalTextColor, selectedTextColor);
		parent.addView(btn);
		return btn;
	}



	public lxVTextBtn(@NonNull Context context) {
		super(context);
		initView(context);
	}

	public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public String getText(){
		return textView==null ? "" : textView.getText().toString();
	}

	public void setBtnSelected(boolean selected){
		this.selected = selected;
		applySelection(selected);
	}

	public void setStyle(int normalImage, int selectedImage, String text, int normalTextColor, int selectedTextColor){
		// If the views were not found, nothing is stored.
		if(imageView==null || textView==null) return;
		this.normalImage = normalImage;
		this.selectedImage = selectedImage;
		this.normalTextColor = normalTextColor;
		this.selectedTextColor = selectedTextColor;
		textView.setText(text);
		// Reapplies the current state so the new resources show at once.
		setBtnSelected(selected);
	}

	public final boolean beyondTouchSlop(PointF p1, float x, float y) {
		float offx = Math.abs(p1.x - x);
		float offy = Math.abs(p1.y  - y);
		// Drag radius of 18 px: an offset of (10,0) stays a tap, while (15,12), about 19.2 px, is
		// a drag.
		return Math.sqrt(Math.pow(offx, 2) + Math.pow(offy, 2)) > 18.0;
	}

	public boolean isBtnEnabled(){
		return enabled;
	}

	public boolean isBtnSelected(){
		return selected;
	}

	public final void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.lx_v_text_btn, this, true);

		this.mainView = view.findViewById(R.id.lxVTextBtn_mainView);
		this.imageView = view.findViewById(R.id.lxVTextBtn_img);
		this.textView = view.findViewById(R.id.lxVTextBtn_text);

		this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.textView.setSingleLine(false);

		this.setClickable(true);
	}
	
	public void recordClickTime(){
		// Setting this from outside makes a release within clickTimeout of it ignored.
		lastClickTime = System.currentTimeMillis();
	}

	public void setOffset(float top, float bottom){
		topPadding = top;
		bottomPadding = bottom;
		// layoutChildren does nothing while width or height is still 0.
		layoutChildren(width, height);
	}

	public final void applySelection(boolean upState){
		int imageRes = upState?selectedImage:normalImage;
		int textColor = upState?selectedTextColor:normalTextColor;
		imageView.setImageResource(imageRes);
		textView.setTextColor(textColor);

		AppLog.log(TAG, "onSelUdrlMode upState: %b    0x%08x", upState, textColor);
	}



	/**
	 * Example: 200x100 with padding 10+10 gives length 80, image 48 and text 32 at y 10 and 58,
	 * and a text size of 19.2 px.
	 */
	public final void layoutChildren(float width, float height){
		if(width <=0 || height<=0) return;

		float minLen = Math.min(width, height);
		float diff = topPadding + bottomPadding;
		float withPadLen = minLen - diff;
		float imgH = withPadLen*imageScale;
		float textH = withPadLen-imgH;
		float outY = (height - withPadLen)/2f;
		AndroidUtils.setFrameLayoutMargins(0, outY, width, imgH, imageView);
		AndroidUtils.setFrameLayoutMargins(0, outY +imgH, width, textH, textView);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * textScale);
	}
	
	/**
	 * Set once a drag is detected and reset on each press, so a drag suppresses the click on
	 * release.
	 */
	public int movedState = 0; //0未移动  1已移动
    public final PointF downPoint = new PointF();
	public boolean pressed = false;
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// When disabled, the superclass result is returned and the press feedback and click are
		// skipped.
		if(!enabled) return handled;

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action){
			case MotionEvent.ACTION_DOWN:
				downPoint.set(x, y);
				movedState=0;
				// Press feedback; UP and CANCEL restore full alpha.
				this.setAlpha(0.3f);
				break;
			case MotionEvent.ACTION_MOVE: //相应滑动
				if(movedState == 0 && beyondTouchSlop(downPoint, x, y)) {
					movedState = 1;
				}
				break;
			case MotionEvent.ACTION_UP://设定一个点击事件
				if(movedState == 0) {
					long curTime = System.currentTimeMillis();
					// lastClickTime advances only on accepted clicks, so a release 5 ms after one
					// is dropped with the default 10 ms.
					if(curTime-lastClickTime >= clickTimeout) {
						lastClickTime = curTime;
						if(clickListener != null) {
							clickListener.onClick2(this);
						}
					}
				}
				this.setAlpha(1.0f);
				break;
			case MotionEvent.ACTION_CANCEL:
				this.setAlpha(1.0f);
				break;
		}

		// Returns true so the rest of the gesture keeps arriving here.
		return true;
	}

	//点击时间间隔
	public void setClickTimeOut(long timeout){
		this.clickTimeout = timeout;
	}

	//图标缩放大小
	public void setImgScl(float scl){
		this.imageScale = scl;
		layoutChildren(width, height);
	}

	public void setIsEnable(boolean enable){
		this.enabled = enable;
		// Disabled uses the same 0.3 alpha as a press.
		this.setAlpha(enable?1.0f:0.3f);
		this.setClickable(enable);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		int w = params.width;
		int h = params.height;

		// The stored size is reused by setOffset, setImgScl and setTextSizeScl to relayout.
		if(w<0 || h<0) return;
		this.width = w;
		this.height = h;
		layoutChildren(width, height);
	}

	//字体大小缩放
	public void setTextSizeScl(float scl){
		this.textScale = scl;
		layoutChildren(width, height);
	}

	//设置显示文字
	public void setText(String text){
		// The text size still comes from layoutChildren, so no relayout is needed.
		if(textView != null) textView.setText(text);
	}

}
