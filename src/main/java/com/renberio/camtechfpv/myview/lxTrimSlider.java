/*
 * A horizontal trim control whose value runs from 0 to 64 and is shown as an offset from the
 * midpoint 32, so the label reads -32 to +32. The control inflates its layout and finds the thumb
 * and label in it. setLayoutParams stores width and height, derives the thumb width and side
 * margin from the width, then calls setValue, which clamps the value and positions the thumb and
 * label. Each press steps the value by one: the left half steps down and the right half steps up.
 * A press also plays a sound through lxApplication, and the listener is told the value only on
 * release or cancel.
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

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.lxApplication;

import java.util.Locale;

import unnamed.AndroidUtils;

//微调滑块
public class lxTrimSlider extends FrameLayout {
    public interface TrimChangeListener {
        void onTrimChanged(lxTrimSlider slider, float value);
    }
    public static final float MIN_VALUE = 0;
    public static final float MAX_VALUE = 64;

    public Context context=null;

    public float margin = 0;
    public TrimChangeListener listener;
    /**
     * These sizes start at 1 and margin at 0 until setLayoutParams receives positive sizes.
     */
    public float viewWidth=1, viewHeight=1, thumbWidth=1;
    public boolean touchEnabled = true;

    /**
     * Starts at the midpoint 32, so the label shows 0 before any input.
     */
    public float value=(MIN_VALUE+MAX_VALUE)/2;
    public FrameLayout thumbLayout = null;
    public TextView valueText = null;

    public lxTrimSlider(Context context) {
        super(context);
        initView(context);
    }
    public lxTrimSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxTrimSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Maps a touch x to a value by clamping x between the two thumb-centre limits and scaling
     * linearly; e.g. width 1000 gives thumb 6.81, margin 126.06 and track 741.06, so x 500 gives
     * (500-3.41-126.06)/741.06*64 = 32.
     */
    private void setValueOffsetX(float ofwX){

        float offWX = viewWidth;
        float thmW = thumbWidth;
        float margin = this.margin;
        float offsetW = offWX-thmW-2*margin;
        // Before layout, width 1 minus thumb 1 minus margin 0 gives 0 here, so nothing changes.
        if(offsetW <= 0f){
            return;//防除0 故障
        }
        float usefulX = 0.0f;
        if(ofwX < (thmW/2 + margin)) {
            usefulX = thmW / 2 + margin;
        }else if(ofwX > (offWX-thmW/2-margin)){
            usefulX = offWX-thmW/2-margin;
        }else{
            usefulX = ofwX;
        }


        float v = (usefulX-thmW/2-margin)/offsetW *(MAX_VALUE - MIN_VALUE) + MIN_VALUE;
        value = v;
        setValue(value);
    }


    public void initView(Context context){
        this.context=context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lx_car_slider, this, true);

        thumbLayout = view.findViewById(R.id.sliderth_layout);
        valueText = view.findViewById(R.id.slidertext);
        valueText.setText(String.format(Locale.ENGLISH, "%.0f", value-getMidValue()));
    }


    /**
     * Fraction of the range, 0 at value 0 and 1 at value 64.
     */
    public float getSeekPrecent(){
        return (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    public float getMidValue(){
        return (MIN_VALUE+MAX_VALUE)/2;
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is still consumed when disabled, but the value does not change.
        super.onTouchEvent(event);
        if(!touchEnabled){
            return true;
        }

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                // setValue clamps, so stepping past 0 or 64 leaves the value at the end.
                if(x < viewWidth/2) setValue(value - 1.0f);
                else setValue(value + 1.0f);

                // The integer part is compared with 32, so landing on the midpoint picks the other
                // sound.
                if(((int)value) == (int)getMidValue()){
                    lxApplication.playSound(2, 0);
                }else{
                    lxApplication.playSound(1, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A press that steps the value reports once, on release, with the stepped value.
                if(listener != null) {
                    listener.onTrimChanged(this, getValue());
                }
                break;
            default: break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int w = params.width;
        int h = params.height;
        // Negative sizes such as match_parent or wrap_content, and zero, keep the previous sizes.
        if(w>0 && h>0) {
            viewHeight = h;
            viewWidth = w;
            // The thumb and margin are fixed fractions of the width; width 1000 gives thumb about
            // 6.8 and margin about 126.1.
            thumbWidth = 0.00681431f * viewWidth;
            margin = viewWidth * 0.12606473f;

            // Text is 70% of the label box height, which is viewHeight/3 in setValue.
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight / 3f * 0.7f);
            setValue(value);
        }
    }

//根据值重新布局
    public void setValue(float v) {
        if(v < MIN_VALUE){
            value = MIN_VALUE;
        }else if(v > MAX_VALUE){
            value = MAX_VALUE;
        }else{
            value = v;
        }
        // The thumb's left edge is the margin plus the value fraction of the remaining track;
        // width 1000 and value 48 give 126.06 + 0.75*741.06 = 681.86. The label box is viewHeight
        // wide and is shifted left by half of that, so it is centred on this edge.
        float usefulWidth =  viewWidth-thumbWidth;
        float offleft = margin + (value-MIN_VALUE)/(MAX_VALUE-MIN_VALUE)*(usefulWidth-2*margin);  //计算滑块的左边位置
        AndroidUtils.setFrameLayoutMargins(offleft-viewHeight/2, 0, viewHeight, viewHeight/3f, valueText);
        AndroidUtils.setFrameLayoutMargins(offleft, 0, thumbWidth, viewHeight, thumbLayout);
        valueText.setText(String.format(Locale.ENGLISH, "%.0f", value-getMidValue()));
    }

}
