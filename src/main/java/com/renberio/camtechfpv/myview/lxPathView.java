/*
 * Records a finger-drawn polyline and then replays it on a timer. onTouchEvent gathers points into
 * both the points list, used for stepping, and path, used for drawing. Release sets index to 1 and
 * calls step, which reports one segment, advances index and posts itself again every STEP_MS until
 * the list runs out. index is shared by step and onDraw, and clear, called by a new touch, cancels
 * the pending step before the list is emptied.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Path flight: the finger draws a path, and on release the view walks it one segment per tick,
 * telling the listener each segment's direction as a vector of length 20 (x right, y up).
 * (0, 0) is reported when the end is reached.
 */
public class lxPathView extends View {
    public interface PathListener {
        void onPathChanged(lxPathView src, PointF pos);
    }
    public static final long STEP_MS = 200;
    public PathListener listener = null;
    public final List<PointF> points = new ArrayList<>();
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int index = 0;
    public final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public lxPathView(Context context) {
        super(context);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void clear() {
        // Cancels a pending step first, so a replay in progress cannot read the emptied list.
        removeCallbacks(stepTask);
        points.clear();
        path.reset();
        index = 0;
        invalidate();
    }

    /**
     * Reports the segment from points[index-1] to points[index], with y negated because screen y
     * grows downward. Once index reaches points.size() it reports (0, 0) and posts nothing more,
     * which ends the flight; a lone tap with one point ends at once.
     */
    public final void step() {
        if (index <= 0 || index >= points.size()) {
            report(0, 0);
            return;
        }
        PointF a = points.get(index - 1), b = points.get(index);
        index++;
        report(b.x - a.x, a.y - b.y);
        invalidate();
        postDelayed(stepTask, STEP_MS);
    }

    /**
     * Scales the vector to length 20: (3, 4) has length 5, so k is 4 and (12, 16) is sent. A
     * zero-length step between two equal points sends (0, 0).
     */
    public final void report(float dx, float dy) {
        float len = (float) Math.hypot(dx, dy);
        float k = len > 0 ? 20 / len : 0;
        if (listener != null) {
            listener.onPathChanged(this, new PointF(dx * k, dy * k));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                points.add(new PointF(x, y));
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A point is kept every 3 % of the width, so each tick flies a similar distance.
                PointF last = points.get(points.size() - 1);
                // On a 1000 px wide view a new point needs 30 px of travel from the last one kept.
                if (Math.hypot(x - last.x, y - last.y) >= getWidth() * 0.03f) {
                    points.add(new PointF(x, y));
                    path.lineTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                index = 1;
                step();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
        // After step, index-1 is the end point of the segment just reported, so the dot marks
        // where the flight is heading; index 0 after clear draws no dot.
        if (index > 0 && index <= points.size()) {
            PointF p = points.get(index - 1);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }
}
