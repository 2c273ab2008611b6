/*
 * Lays adapter rows out in a horizontal strip and scrolls it by a pixel offset. Touches go through
 * a GestureDetector: drags change offsetX and request a layout, and taps are matched to the row
 * under the finger. Every layout, and every adapter change through observer, fetches all rows from
 * the adapter again, measures them, clamps offsetX to the strip's width and places the children
 * left to right, so child i shows adapter position i.
 */
package com.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose rows stand side by side, left to right, each at the size its LayoutParams give.
 * It scrolls sideways by dragging, and a tap on a row goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    public ListAdapter adapter = null;
    // pixels the rows are moved to the left
    public int offsetX = 0;
    public final GestureDetector gestureDetector;

    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture; returning
                // false would lose the scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the strip moves left too;
                // the value is clamped in onLayout, not here.
                offsetX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child i is adapter position i, since onLayout keeps children in adapter
                    // order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Old rows are dropped so the new adapter is never handed the old adapter's views to
        // reuse.
        removeAllViewsInLayout();
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = adapter == null ? 0 : adapter.getCount();
        // Rows past the new count are removed: 5 children and 3 items drop children 3 and 4.
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
        // Rows are asked for again on each layout; the row at the same place is handed back for reuse.
        int total = 0;
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            // A different view replaces the old one at the same index; the new one keeps its own
            // LayoutParams or gets defaults.
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
            }
            LayoutParams params = child.getLayoutParams();
            // Width comes only from params.width, since the parent spec is UNSPECIFIED; height is
            // measured against the view's exact height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY), 0, params.height));
            total += child.getMeasuredWidth();
        }
        // The offset stays between 0 and total minus the view width: rows of 1200 px in a 500 px
        // view allow 0 to 700. When the rows are narrower than the view the upper bound is
        // negative, and max gives 0.
        offsetX = Math.max(0, Math.min(offsetX, total - (right - left)));
        int x = -offsetX;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
