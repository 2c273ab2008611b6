/*
 * The constructors only forward to ViewPager; the one override wraps touch interception.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown while intercepting touch events
 * and ignores them.
 */
public class HackyViewPager extends ViewPager  {
    public static final String TAG = "HackyViewPager";

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {

            // Returning false leaves the event to the child views instead of the pager.
            return false;
        }
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
