/*
 * Shows one green stroked rectangle placed by fractions of this view's size and turns short touch
 * gestures into tap positions. setRect and setBox turn 0–1 fractions into pixel fields only after
 * the view has been measured, and onDraw strokes the setRect rectangle. onTouchEvent counts move
 * events per gesture; when the finger lifts or the gesture is cancelled after fewer than eight
 * moves, the RectListener gets the touch point divided by the view's width and height.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Locale;

import unnamed.MediaData;

public class lxRectView extends View {
    /**
     * Listener set through the public field; onPointChanged gets tap positions in 0–1 view
     * coordinates.
     */
    public interface RectListener {
        void onPointChanged(PointF pos);
        void onStateChanged(boolean active, MediaData.MediaMessage state);
    }
    public static final String TAG = "RectView";
    public static final boolean DEBUG = false;

    public float offsetLeft;
    public float offsetTop;
    public float offsetX;
    public float offsetY;
    public float insetX = 0.06f;
    public float insetY = 0.07f;

    public Paint redPaint;
    public Paint bluePaint;
    public Paint greenPaint;

    /**
     * Main rectangle in pixels, written by setRect, zeroed by reset and stroked by onDraw.
     */
    public float rectLeft, rectRight, rectTop, rectBottom;
    /**
     * Second box in pixels, written by setBox and zeroed by reset.
     */
    public float boxLeft, boxRight, boxTop, boxBottom;
    public RectListener listener = null;
    /**
     * Moves seen in the current gesture, capped at 8; once it reaches 8 the gesture counts as a
     * drag and reports no point.
     */
    public int moveCount = 0;
    public boolean isActive = false;
    public final MediaData.MediaMessage state = new MediaData.MediaMessage();

    public lxRectView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Zeroes both rectangles and the offsets, then posts a redraw so the drawn rectangle collapses
     * to an empty one.
     */
    public void reset() {
        rectLeft=rectTop=rectRight=rectBottom=0;
        boxLeft=boxTop=boxRight=boxBottom=0;
        offsetLeft=offsetTop=offsetX=offsetY=0;
        postInvalidate();
    }

    /**
     * Builds three 5 px stroke paints; onDraw uses greenPaint.
     */
    public final void initPaints() {
        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);                  // 画笔颜色
        bluePaint.setStyle(Paint.Style.STROKE);          // 仅描边
        bluePaint.setStrokeWidth(5f);         // 画笔粗细

        redPaint = new Paint();
        redPaint.setColor(Color.RED);                  // 画笔颜色
        redPaint.setStyle(Paint.Style.STROKE);          // 仅描边
        redPaint.setStrokeWidth(5f);         // 画笔粗细

        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);                  // 画笔颜色
        greenPaint.setStyle(Paint.Style.STROKE);          // 仅描边
        greenPaint.setStrokeWidth(5f);         // 画笔粗细
    }

    public void setBox(float left, float top, float right, float bottom) {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is 0, so the call is dropped and the old box stays.
        if(w <= 0 || h <= 0) {
            return;
        }
        // Example: on an 800 px wide view, left 0.25 becomes boxLeft 200 px.
        this.boxLeft = left * w;
        this.boxTop = top * h;
        this.boxRight = right * w;
        this.boxBottom = bottom * h;
        postInvalidate();
    }

    /**
     * Stores the values as given, with no scaling by the view size.
     */
    public void setOffset(float left, float top, float width, float height) {
        offsetLeft = left;
        offsetTop = top;
        offsetX = width;
        offsetY = height;
    }

    // 设置主矩形坐标，参数为相对视图宽高的比例 (0->1)
    public void setRect(float left, float top, float right, float bottom) {
        float w = getWidth();
        float h = getHeight();
        // Same rule as setBox: calls made before the view has a size are ignored.
        if(w <= 0 || h <= 0) {
            return;
        }
        this.rectLeft = left * w;
        this.rectTop = top * h;
        this.rectRight = right * w;
        // No redraw is posted here, so the new rectangle appears only when the view next redraws.
        this.rectBottom = bottom * h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, greenPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String callbackString;
        float fx, fy;
        float w = getWidth();
        float h = getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (moveCount < 8) {
                    moveCount++;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 移动次数较少时视为点击，回调相对坐标
                if (moveCount < 8) {
                    if (listener != null) {
                        // Example: on a 1000 x 500 view, lifting at (250, 100) reports (0.25,
                        // 0.2); a cancelled gesture with few moves is reported the same way.
                        listener.onPointChanged(new PointF(event.getX() / w, event.getY()/ h));
                    }
                }
                break;
        }
        fx = event.getX();
        fy = event.getY();
        // The message is built for every event but only logged when DEBUG is true.
        callbackString = String.format(Locale.ENGLISH,"onTouchEvent: %5.1f, %5.1f %5.1f %5.1f  moveCount:%d", fx, fy, w, h, moveCount);
        if (DEBUG) Log.v(TAG, callbackString);
        // Returning true consumes ACTION_DOWN, which keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

}
