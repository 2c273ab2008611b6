/*
 * A SurfaceView that owns an EGL context and draws frames from three sources: Bitmaps, planar YUV
 * byte arrays, and a SurfaceTexture fed by a VideoDecoder. Bitmaps and YUV frames go through
 * FrameRenderer and the texture through TextureRenderer, and with VR enabled each frame is drawn
 * twice at half width. The surface callbacks create and tear down the window surface and
 * renderers, and each draw path binds and clears a surface, draws, then swaps. While a recording
 * runs, the push methods first draw the same frame into the encoder's input surface. One-finger
 * drags pan through panBy, pinches zoom through zoomBy, and a background FlingThread keeps panning
 * with falling speed after a quick release.
 */
package com.garsaTro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLSurface;

import unnamed.EglCore;
import unnamed.FrameRenderer;
import unnamed.TextureRenderer;

/**
 * Three callback roles: SurfaceHolder.Callback drives the EGL surface lifecycle,
 * OnFrameAvailableListener receives decoded frames on cameraTexture, and FrameCallback's
 * onFrameDecoded does nothing here.
 */
public class lgXxhView extends SurfaceView implements VideoDecoder.FrameCallback, SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener{
	/**
	 * onViewUpdated is called after every zoomBy and autoSpin; onStateChanged gets 1 from the
	 * delayed single-tap message and 2 right after a double tap.
	 */
	public interface ViewListener {    
        void onViewUpdated(lgXxhView view);
        void onStateChanged(lgXxhView view, int newState);
    }
	
	public static final String TAG = "lgXxhView";
	
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_FOUR = 4;
	public static final int MODE_SEVEN = 7;
	/**
	 * When true, every draw to the screen uses layout 3 and two half-width copies of the frame.
	 */
	public boolean vrEnabled = false;
	/**
	 * Copied into frameRenderer.mirrorMode by setMirror and again at the start of each Bitmap or
	 * YUV push.
	 */
	public int mirror = MODE_NONE;
	/**
	 * Used as the renderer's layout mode whenever VR is off.
	 */
	public int displayMode = MODE_NONE;
    /**
     * Set true only after surfaceCreated has made the new window surface current, and false first
     * thing in surfaceDestroyed; draw, push and startRecordInternal refuse to work while it is
     * false.
     */
    public boolean surfaceReady = false;

	public Context context = null;
	public Bitmap startImg = null;
	/**
	 * Packed as 0xRRGGBB in the low 24 bits; the top byte is ignored by the component getters.
	 */
	public int backgroundColor = 0;
    public ViewListener listener = null;

    /**
     * Built at field initialisation; init drops it to null when its status is nonzero, after which
     * the surface callbacks and draws do nothing.
     */
    public EglCore eglCore = new EglCore();      
    public EGLSurface eglSurface = null;        
    /**
     * Pixel size from surfaceChanged; the scale handler uses it to find the view centre and zoomBy
     * divides by it.
     */
    public Vec2F viewSize = new Vec2F();       
    
    // 内存图像相关
    public int textureId = -1;
    /**
     * -1 means no GL object; deleteGlObjects deletes only ids above 0 and resets them to -1.
     */
    public int framebufferId = -1;
    public int renderbufferId = -1;
    public FrameRenderer frameRenderer = null;
    public byte[] lastFrameData = null;
    /**
     * Redrawn by refresh when the renderer's source type is 1.
     */
    public Bitmap lastBitmap = null;
    /**
     * Width and height of the last YUV frame, so refresh can redraw the planes kept in the three
     * buffers.
     */
    public Vec2F yuvSize = new Vec2F();
    /**
     * Fixed-capacity direct buffers for the Y, U and V planes; a frame needs width*height bytes
     * for Y and a quarter of that for each chroma plane, for example 1920x1080 gives 2,073,600 and
     * 518,400. Any plane bigger than its buffer makes put throw BufferOverflowException.
     */
    public ByteBuffer yBuffer = ByteBuffer.allocateDirect(10000000);
    public ByteBuffer uBuffer = ByteBuffer.allocateDirect(2500000);
    public ByteBuffer vBuffer = ByteBuffer.allocateDirect(2500000);
    /**
     * Non-null only between startRecordInternal and stopRecord; frames go to it only while
     * getState() is positive and fewer than 4 frames are pending.
     */
    public VideoEncoder recorder = null;   
    public EGLSurface recordSurface = null;   
    public int recordWidth  = 0;  
    public int recordHeight = 0;    
    /**
     * 0 means the recording has no start stamp yet; the first recorded frame sets it and every
     * later one measures elapsedNanos from it.
     */
    public long startNanos;   
    public long elapsedNanos;     
    /**
     * Decoder whose output Surface wraps cameraTexture; drawTexture needs it non-null and, in VR,
     * reads its width and height for the aspect ratio.
     */
    public VideoDecoder surfaceSource = null;
    public SurfaceTexture cameraTexture = null;
    public TextureRenderer textureRenderer = null;
    
    //触碰界面操作与惯性滑动的成员
  	public boolean touchEnabled = true;                   //是否允许触摸控制
  	public int axisMask = 0;                              //允许的手势位掩码 1：左右滑动 2：上下滑动 4：二指缩放
  	public Point2F flingOffset = new Point2F();           //减速后的当前滑动速度
  	public Point2F flingVelocity = new Point2F();         //上一次计算时的滑动速度
  	public VelocityTracker velocityTracker = VelocityTracker.obtain();   //速度轨迹器
  	public ScaleGestureDetector scaleDetector;	                         //二指缩放手势检测器
  	/**
  	 * Time in milliseconds of the last ACTION_DOWN; a new press 300 ms or more later resets
  	 * tapCount.
  	 */
  	public long lastTapTime = 0;     
  	/**
  	 * 1 after a second finger goes down, 0 after a finger lifts; two-finger handling needs 1
  	 * together with exactly two pointers.
  	 */
  	public int pointerMode = 0;  
  	/**
  	 * 0 while a one-finger gesture may still pan or tap; 2 once a two-finger gesture is seen,
  	 * which blocks panning and tap handling until the next ACTION_DOWN.
  	 */
  	public int gestureState = 0;
  	/**
  	 * Number of ACTION_MOVE events since the press; more than 10 means the release is not treated
  	 * as a tap.
  	 */
  	public int moveCount = 0;
  	public int tapCount = 0;
  	public Point2F touchDownPoint = new Point2F();        //上一次处理时的触点位置
  	public Point2F touchPoint = new Point2F();
  	public Point2F dragDelta = new Point2F();
  	/**
  	 * Scratch vectors reused by zoomBy to compute the pan that goes with a zoom step.
  	 */
  	public Vec2F panOffset = new Vec2F();
  	public Vec2F panScaled = new Vec2F();
  	
	public boolean reverseDirection = true;             //自动缩放方向，true为放大

	//惯性滑动线程: 状态 0 空闲， 1 滑动
	public FlingThread animator = null;	      //匀减速线程
	/**
	 * Polls every 20 ms; touch handling sets STATE_START on a fast release, and each tick then
	 * advances a fling on the axes allowed by axisMask. Any state other than START becomes IDLE on
	 * the next tick, and the thread returns to IDLE once neither axis moves.
	 */
	public class FlingThread extends Thread {
		/**
		 * MAX_SPEED is the size of the deceleration in computeDecay; FRICTION scales each step's
		 * displacement before it is turned into a pan.
		 */
		public static final int MAX_SPEED = 1500;
		public static final float FRICTION = 0.05f;           
		//状态属性
		public static final int STATE_IDLE = 0;
		public static final int STATE_START = 1;
		public static final int STATE_DECAY = 2;
		public static final int STATE_STOP = 3;
		public static final int STATE_RESET = 4;
		public static final int STATE_ALL = 5;
		public int state = 0;
		public boolean running = true;
		/**
		 * 0 means the loop has not ticked yet.
		 */
		public Long lastTime = 0L;

		@Override
		public void run() {
			while (running) {
				//存储当前时间戳，并生成时间线
				long currentTime = System.currentTimeMillis();
				// On the first tick lastTime is set one millisecond back, so the divisor below is
				// 1 instead of 0.
				if (lastTime == 0) 
					lastTime = currentTime - 1;
				// The reciprocal of the milliseconds since the last tick, used as t in the motion
				// formulas; a 20 ms gap gives 0.05.
				float time = 1f / (currentTime - lastTime);
				lastTime = currentTime;

				if (state != STATE_START) {
					state = STATE_IDLE;
				} else {
					//处于执行状态，按允许的方向执行滚动操作
					boolean movedX = (axisMask & 1) == 1 ? applyFling(0, time) : false;
					boolean movedY = (axisMask & 2) == 2 ? applyFling(1, time) : false;
					//没有任何一个方向还在滑动，则停止
					if (!movedX && !movedY) {
						state = STATE_IDLE;
					}
				}
				// The view hook runs on every tick while a fling is active.
				if (state != STATE_IDLE) {
					onViewChanged();
				}
				// releaseAll interrupts the sleep to end the loop at once, and clearing running
				// ends it on the next check.
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		/**
		 * The deceleration is -1500 when the stored velocity is positive and +1500 otherwise, so
		 * it always opposes motion. The new velocity v = v0 + t*a goes into flingOffset and the
		 * displacement (v^2 - v0^2)/(2a) is returned. Example: v0 = 1000 and t = 0.05 give a =
		 * -1500, v = 925, and (855625 - 1000000) / -3000 = 48.125.
		 */
		public final float computeDecay(int axis, float time) {
			float decay = MAX_SPEED;
			double pow;
			double pow0;
			if (axis == 0) {
				if (flingVelocity.x > 0)
					decay = -MAX_SPEED;
				//速度公式，V = v0 + at
				flingOffset.x = flingVelocity.x + time * decay;
				pow = Math.pow(flingOffset.x, 2.0);
				pow0 = Math.pow(flingVelocity.x, 2.0);
			} else {
				if (flingVelocity.y > 0)
					decay = -MAX_SPEED;
				flingOffset.y = flingVelocity.y + time * decay;
				pow = Math.pow(flingOffset.y, 2.0);
				pow0 = Math.pow(flingVelocity.y, 2.0);
			}
			//位移公式， S = (v_t^2 - v_0^2)/(2 * a) 
			return (float) ((pow - pow0) / (decay * 2.0f));
		}

		//方向是否相同
		public final boolean sameSign(float v, float offset) {
			return ((v > 0)     && (offset > 0)) ||
					((v < 0)   && (offset < 0)) ||
					((v == 0) && (offset == 0));
		}

		/**
		 * An axis keeps moving only while the newly computed velocity has the same sign as the
		 * previous one, so it stops once the velocity crosses zero. The new velocity becomes the
		 * current one, the next displacement is scaled by FRICTION and divided by 200, and the pan
		 * result is returned; a pan that a limit blocks therefore also ends the fling. Continuing
		 * the example, 48.125 * 0.05 / 200 gives a pan step of about 0.012.
		 */
		public final boolean applyFling(int axis, float time) {
			float decay = 0;
			boolean updated = false;

			if (axis == 0) {
				updated = sameSign(flingOffset.x, flingVelocity.x);
				if (updated) {
					flingVelocity.x = flingOffset.x;
					decay = computeDecay(axis, time) * FRICTION;
					updated = panBy(decay / 200, 0);
				}
			} else {
				updated = sameSign(flingOffset.y, flingVelocity.y);
				if (updated) {
					flingVelocity.y = flingOffset.y;
					decay = computeDecay(axis, time) * FRICTION;
					updated = panBy(0, decay / 200);
				}
			}

			return updated;
		}
	}

	//管理图像数据用的结构
	public static class Vec2F {
		public float x = 0;
		public float y = 0;

		public Vec2F() {
			x = y = 0;
		}

		public Vec2F(float x, float y) {
			this.x = x; this.y = y; 
		}

		/**
		 * Returns a new vector, leaving this one unchanged; used to find the view centre.
		 */
		public Vec2F half() {
			return new Vec2F(x / 2, y / 2);
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y; 
		}
	}

	/**
	 * A non-static inner class, so each instance belongs to a view instance.
	 */
	public class Point2F {
		public float x = 0;
		public float y = 0;

		public Point2F() {
			x = y = 0;
		}

		public Point2F(float x, float y) {
			this.x = x; this.y = y; 
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y; 
		}
	}

	/**
	 * Called on a double tap; its body is empty.
	 */
	public final void onTapGesture() {

	}

	/**
	 * Called after drags, fling ticks, pinch steps, autoSpin and rotation changes; its body is
	 * empty, and since it is public and not final a subclass may override it.
	 */
	public void onViewChanged() {

	}

	/**
	 * onScaleBegin records the starting span and the focus point; each onScale turns the span
	 * change since the last event into a zoom step. Example: a span growing from 300 to 340 px
	 * gives dr = 0.2.
	 */
	public class ScaleHandler implements ScaleGestureDetector.OnScaleGestureListener {
		public float lastSpan = 0;
		public Vec2F focusOffset = new Vec2F();

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float currentSpan = detector.getCurrentSpan();
			float dr = (currentSpan - lastSpan) / 200;
			zoomBy(dr, focusOffset);
			lastSpan = currentSpan;
			onViewChanged();
			// The delta here comes from lastSpan, so the returned value only affects the
			// detector's own bookkeeping between events.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			lastSpan = detector.getCurrentSpan();
			Vec2F halfSize = viewSize.half();
			// Focus relative to the view centre, x growing to the right and y growing upward: in a
			// 1000x600 view a focus at (700, 100) gives (200, 200).
			focusOffset.set(
					detector.getFocusX() - halfSize.x, halfSize.y - detector.getFocusY());  
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	}

	

	public double getRotationAngle() {
		// With no renderer these getters report neutral values, 0 degrees and zoom 1.
		return frameRenderer == null ? 0.0 : frameRenderer.rotationAngle;
	}

	public float getZoom() {
		return frameRenderer == null ? 1.0f : frameRenderer.zoom;
	}

	public static final int MSG_TAP = 0x5555;
	public static final int MSG_REFRESH = 0x5556;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the view.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TAP:
				// Any other queued tap message is dropped, so one burst of taps produces one
				// notification.
				mHandler.removeMessages(MSG_TAP);  
				if (listener != null) {
					listener.onStateChanged(lgXxhView.this, 1);
				} 
				break;

			case MSG_REFRESH:  
				// Redraws the last frame only while a renderer exists.
				if (frameRenderer == null) {
					return;
				}
				refresh();
				break;
			}
		}
	};

	
    public lgXxhView(Context context) {
		super(context);
		// Both constructors share the same setup through init.
		init(context);
	}
	public lgXxhView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	//统一初始化入口
	public final void init(Context context) {
		// With a failed EGL core, the surface callback is never registered and no fling thread
		// starts, so the view neither draws nor reacts to touch.
		if (eglCore.getStatus() != 0) {
			eglCore = null;
			return;
		}
		this.getHolder().addCallback(this);
		this.context = context;	
		initByteOrder();
		// The scale detector and the fling thread are created here, and the thread starts running
		// right away.
		scaleDetector = new ScaleGestureDetector(this.context, new ScaleHandler());
		animator = new FlingThread();
		animator.start();
		this.startImg = BitmapFactory.decodeResource(getResources(), com.lcfld.trbfpv.R.mipmap.acthelp_bg);
	}
    
	public final void initByteOrder() {
		// Sets native byte order on all three plane buffers.
		yBuffer.order(ByteOrder.nativeOrder());
		uBuffer.order(ByteOrder.nativeOrder());
		vBuffer.order(ByteOrder.nativeOrder());
	}
	//RGB 背景用
	public final float getRedComponent() {
		// Example: backgroundColor 0xFF3366 gives red 255/255 = 1.0, green 51/255 = 0.2 and blue
		// 102/255 = 0.4.
		return ((backgroundColor >> 16) & 0xFF) / 255.0f;
	}
	public final float getGreenComponent() {
		return ((backgroundColor >> 8) & 0xFF) / 255.0f;
	}
	public final float getBlueComponent() {
		return (backgroundColor & 0xFF) / 255.0f;
	}

	//设置背景色并清屏
	public synchronized boolean setClearColor(int backgroundColor) {
		// The colour is kept even if clearing fails, so later draws use it.
		this.backgroundColor = backgroundColor;
		boolean bUpdated = false;
		// Returns true only when the window surface could be bound and cleared; the swap then
		// shows a flat colour screen.
		if ((eglCore != null) && 
			   bindAndClear(0, eglSurface, getRedComponent(), getGreenComponent(), getBlueComponent())) {
			eglCore.swapBuffers(eglSurface);
			bUpdated = true;
		}
		return bUpdated;
	}
    
    public synchronized void setEnableVR(boolean enable) {
		vrEnabled = enable;
		// Redraws the last frame at once with the new layout.
		refresh();
	}
	
    public synchronized void setMirror(int mode) {
    	mirror = mode;
    	if (frameRenderer != null) {
    		// Applied to the renderer immediately and again at each push.
    		frameRenderer.mirrorMode = mode;
    	}
    	refresh();
    }

    public void setStartImg(Bitmap bitmap) {this.startImg = bitmap;}
    
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (eglCore == null) {
			return;
		}
	    // On failure the method returns with surfaceReady still false, so every draw keeps
	    // returning -1.
	    eglSurface = eglCore.createWindowSurface(holder);
		if (!eglCore.makeCurrent(eglSurface)) {
			return;
		}
		// The renderer and the camera texture are created only after the context is current on the
		// new surface.
		frameRenderer = new FrameRenderer(null);
		createCameraTexture();
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (eglCore == null) {
			return;
		}
		// The viewport, viewSize and renderer are updated to the new size before refresh redraws
		// the last frame at that size.
		GLES20.glViewport(0, 0, width, height);
		bindAndClear(0, eglSurface,
				getRedComponent(), getGreenComponent(), getBlueComponent());
		viewSize.set(width, height);
		if (frameRenderer != null) {
			frameRenderer.setViewport(width, height);
		}		
        refresh();      
	}
    
	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		// Drawing stops until surfaceCreated makes a new window surface. GL objects are deleted
		// while the surface's context may still be current, before the renderers are released.
		surfaceReady = false;
		deleteGlObjects();

		if (textureRenderer != null) {
			textureRenderer.release();
			textureRenderer = null;
		}

		if (frameRenderer != null) {
			frameRenderer.release();
			frameRenderer = null;
		}

		if (surfaceSource != null) {
			// The decoder is released before the SurfaceTexture it writes into.
			surfaceSource.release();
			surfaceSource = null;
		}		
		if (cameraTexture != null) {
			cameraTexture.release();
			cameraTexture = null;
		}
		if (eglCore != null) {
			// The EGL core itself is kept, so a later surfaceCreated can reuse it.
			eglCore.releaseSurface(eglSurface);
			eglSurface = null;
		}
	}
    
	/**
	 *  将一个Bitmap内容绘制到界面
	 */
	public final int drawBitmap(Bitmap bitmap) {		
		if (bitmap == null || !surfaceReady || frameRenderer == null) {
			return -1;
		}		
		if (!bindAndClear(0, eglSurface,
						  getRedComponent(), 
						  getGreenComponent(), 
						  getBlueComponent())) {
			return -2;
		}
		GLES20.glViewport(0, 0, 
						eglCore.querySurfaceWidth(eglSurface),
						eglCore.querySurfaceHeight(eglSurface));
		frameRenderer.layoutMode = vrEnabled ? 3 : displayMode;	
		if (vrEnabled) {			
			float bmpWidth  = bitmap.getWidth();
			float bmpHeight = bitmap.getHeight();
			float sfcWidth  = eglCore.querySurfaceWidth(eglSurface);
			float sfcHeight = eglCore.querySurfaceHeight(eglSurface);
			// Each eye gets half the surface width, and the height is scaled to keep the bitmap's
			// aspect within that half. Example: a 1280x720 bitmap on a 2000x1000 surface gives 0.5
			// * 2000 * 720 / 1280 / 1000 = 0.5625.
			float sclHeight = 0.5f * sfcWidth * bmpHeight / bmpWidth / sfcHeight;
			frameRenderer.modelScaleX = 0.5f;
			frameRenderer.modelScaleY = sclHeight;
			// The frame is drawn twice, with eyeOffset -0.25 and then +0.25, before a single swap,
			// so both copies appear in the same frame.
			frameRenderer.eyeOffset = -0.25f;
			frameRenderer.drawBitmap(bitmap);			
			frameRenderer.eyeOffset = 0.25f;
			frameRenderer.drawBitmap(bitmap);	
		} else {
			frameRenderer.eyeOffset = 0.0f;
			frameRenderer.drawBitmap(bitmap);			
		}
		eglCore.swapBuffers(eglSurface);		
		return 0;
	}

	/**
	 *  绘制一帧YUV图像亮度和色度数据到界面
	 */
	public final int drawYuv(Buffer y, Buffer u, Buffer v, int w, int h) {	
		if (y == null || u == null || v == null || !surfaceReady || frameRenderer == null
			|| w < 1 || h < 1) {
			return -1;
		}	
		if (!bindAndClear(0, eglSurface,
						  getRedComponent(), 
						  getGreenComponent(), 
						  getBlueComponent())) {
			return -2;
		}
		GLES20.glViewport(0, 0, 
				eglCore.querySurfaceWidth(eglSurface),
				eglCore.querySurfaceHeight(eglSurface));	
		frameRenderer.layoutMode = vrEnabled ? 3 : displayMode;			
		if (vrEnabled) {			
			float sfcWidth  = eglCore.querySurfaceWidth(eglSurface);
			float sfcHeight = eglCore.querySurfaceHeight(eglSurface);
			float sclHeight = 0.5f * sfcWidth * h / w / sfcHeight;
			frameRenderer.modelScaleX = 0.5f;
			frameRenderer.modelScaleY = sclHeight;
			frameRenderer.eyeOffset = -0.25f;
			frameRenderer.drawYuv((ByteBuffer) y, (ByteBuffer) u, (ByteBuffer) v, w, h);		
			frameRenderer.eyeOffset = 0.25f;
			frameRenderer.drawYuv((ByteBuffer) y, (ByteBuffer) u, (ByteBuffer) v, w, h);	
		} else {
			frameRenderer.eyeOffset = 0.0f;
			frameRenderer.drawYuv((ByteBuffer) y, (ByteBuffer) u, (ByteBuffer) v, w, h);		
		}
		eglCore.swapBuffers(eglSurface);		
		return 0;
	}
	
	@Override
	public void onFrameDecoded() {		
	}
	
	/**
	 * Returns -1 without a texture, renderer or decoder, -2 when the surface cannot be bound, and
	 * 0 after the swap. The VR aspect ratio comes from the decoder's frame size.
	 */
	public final int drawTexture(SurfaceTexture texture) {		
		if (texture == null || !surfaceReady || 
				textureRenderer == null || surfaceSource == null) {
			return -1;
		}		
		if (!bindAndClear(0, eglSurface,
						  getRedComponent(), 
						  getGreenComponent(), 
						  getBlueComponent())) {
			return -2;
		}
		GLES20.glViewport(0, 0, 
						eglCore.querySurfaceWidth(eglSurface),
						eglCore.querySurfaceHeight(eglSurface));		
		if (vrEnabled) {			
			float bmpWidth  = surfaceSource.getWidth();
			float bmpHeight = surfaceSource.getHeight();
			float sfcWidth  = eglCore.querySurfaceWidth(eglSurface);
			float sfcHeight = eglCore.querySurfaceHeight(eglSurface);
			float sclHeight = 0.5f * sfcWidth * bmpHeight/ bmpWidth / sfcHeight;
			textureRenderer.scaleX = 0.5f;
			textureRenderer.scaleY = sclHeight;
			textureRenderer.viewportOffsetX = -0.25f;
			textureRenderer.draw(texture);			
			textureRenderer.viewportOffsetX = 0.25f;
			textureRenderer.draw(texture);	
		} else {
			// Scale and offset are reset explicitly because the VR path leaves them at half width
			// and +0.25.
			textureRenderer.scaleX = 1.0f;
			textureRenderer.scaleY = 1.0f;
			textureRenderer.viewportOffsetX = 0.0f;
			textureRenderer.draw(texture);			
		}
		eglCore.swapBuffers(eglSurface);		
		return 0;
	}

	/**
	 *  将当前相机纹理绘制到离屏Surface并保存为JPEG文件，返回耗时毫秒数
	 */
	public long saveSnapshot(int width, int height, String filePath) {
		if (width > 0 && height > 0 && filePath != null) {
			long startTime = System.currentTimeMillis();
			EGLSurface offscreen = eglCore.createOffscreenSurface(width, height);
			if (!bindAndClear(0, offscreen,
					getRedComponent(),
					getGreenComponent(),
					getBlueComponent())) {
				eglCore.releaseSurface(offscreen);
				return -2;
			}
			textureRenderer.scaleX = 1.0f;
			textureRenderer.scaleY = 1.0f;
			textureRenderer.viewportOffsetX = 0.0f;
			textureRenderer.draw(cameraTexture);
			eglCore.swapBuffers(eglSurface);
			long drawnTime = System.currentTimeMillis();
			// A 1920x1080 snapshot needs 2,073,600 ints, about 8 MB, in both the read buffer and
			// the copy array.
			int pixelCount = width * height;
			IntBuffer pixelBuffer = IntBuffer.allocate(pixelCount);
			pixelBuffer.clear();
			long allocTime = System.currentTimeMillis();
			eglCore.gl.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
			long readTime = System.currentTimeMillis();
			eglCore.releaseSurface(offscreen);
			int[] pixels = new int[pixelCount];
			// glReadPixels gives the bottom row first, so the rows are copied in reverse order.
			for (int row = 0; row < height; row++) {
				// Example: with width 10 and height 3, output row 0 takes buffer elements 20 to 29
				// and output row 2 takes elements 0 to 9.
				pixelBuffer.position((height - 1 - row) * width);
				pixelBuffer.get(pixels, row * width, width);
			}
			long copyTime = System.currentTimeMillis();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
			long bitmapTime = System.currentTimeMillis();
			long openTime;
			long compressTime;
			// The stream is closed on both success and failure; a failed write may leave a partial
			// file at filePath.
			try (OutputStream stream = new FileOutputStream(filePath)) {
				openTime = System.currentTimeMillis();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				compressTime = System.currentTimeMillis();
				stream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return -3;
			}
			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			// 各阶段耗时统计，未输出
			String.format(Locale.ENGLISH, "截图成功: %3d = %3d+%3d+%3d+%3d+%3d+%3d  %3d", totalTime,
					drawnTime - startTime,
					allocTime - drawnTime,
					readTime - allocTime,
					copyTime - readTime,
					bitmapTime - copyTime,
					endTime - bitmapTime,
					compressTime - openTime);
			return totalTime;
		}
		return -1;
	}

	public final void releaseBuffers() {
		// After this, pushYuvFrame returns -1 because it checks vBuffer, and drawYuv rejects the
		// null planes.
		if (yBuffer != null) {
			yBuffer.clear();
			yBuffer = null;
		}
		if (uBuffer != null) {
			uBuffer.clear();
			uBuffer = null;
		}
		if (vBuffer != null) {
			vBuffer.clear();
			vBuffer = null;
		}
	}        
    
    /**
     * 接收新图像帧并缓存，录像时先绘制到录像Surface，再绘制到界面
     */      
    public synchronized int pushBitmap(Bitmap bitmap) {
    	boolean bOK = surfaceReady && (frameRenderer != null);
    	if (bitmap == null || !bOK) {
    		return -1;
    	}
		lastBitmap = bitmap;
    	frameRenderer.mirrorMode = mirror;
    	// While 4 frames are pending, further frames reach only the screen and not the recording.
    	if (recorder != null && recorder.getState() > 0 && recorder.pendingFrames < 4) {
    		long nanos = System.nanoTime();
    		// The first frame of a recording fixes the time base.
    		if (startNanos == 0) {
    			startNanos = nanos;
    		}
    		elapsedNanos = (nanos - startNanos);
    		
			if (!bindAndClear(0, recordSurface, 
					getRedComponent(),
					getGreenComponent(),
					getBlueComponent())) {
				return -2;
			}
			GLES20.glViewport(0, 0, recordWidth, recordHeight);
			frameRenderer.eyeOffset = 0.0f;
			textureRenderer.scaleX = 1.0f;
			textureRenderer.scaleY = 1.0f;
			// The recording always gets a single plain image, whatever the VR or display mode.
			frameRenderer.layoutMode = MODE_NONE;
    		frameRenderer.drawBitmap(bitmap);
    		
    		eglCore.swapBuffers(recordSurface);
    		recorder.pendingFrames++;
    	}   	
    	// drawBitmap makes the window surface current again, since bindAndClear left recordSurface
    	// current, and it sets the layout and eye offset back for the screen.
    	drawBitmap(bitmap);
    	return 0;
    }
    
    
    public synchronized int pushYuvFrame(byte[] data, int width, int height) {
    	// A width or height of 0 passes this check, copies nothing, and the final drawYuv returns
    	// -1 while this method still returns 0.
    	boolean bOK = data != null  && vBuffer != null  && surfaceReady && 
    		(frameRenderer != null) && width >= 0 && height >= 0;
    	if (!bOK) {
    		return -1;
    	}
    	lastFrameData = data;
    	yuvSize.set(width, height);
    	yBuffer.clear(); 
    	uBuffer.clear(); 
    	vBuffer.clear(); 

    	// The data must be planar 4:2:0, with Y in the first w*h bytes, then U and then V, each
    	// w*h/4 bytes. Example for 640x480: Y is 307,200 bytes at 0, U is 76,800 at 307,200, and V
    	// is 76,800 at 384,000. A shorter array makes put throw IndexOutOfBoundsException.
    	yBuffer.put(data, 0, 		 width * height); 
    	uBuffer.put(data, width * height,     width * height / 4); 
    	vBuffer.put(data, width * height * 5/4, width * height / 4); 

    	frameRenderer.mirrorMode = mirror;

    	if (recorder != null && recorder.getState() > 0 && recorder.pendingFrames < 4) {
    		long nanos = System.nanoTime();
    		if (startNanos == 0) {
    			startNanos = nanos;
    		}
    		elapsedNanos = (nanos - startNanos);
			
			if (!bindAndClear(0, recordSurface, 
					getRedComponent(),
					getGreenComponent(),
					getBlueComponent())) {
				// Unlike the other push methods, a failed bind of the record surface returns -1
				// here.
				return -1;
			}
			GLES20.glViewport(0, 0, recordWidth, recordHeight);
			textureRenderer.scaleX = 1.0f;
			textureRenderer.scaleY = 1.0f;
			frameRenderer.eyeOffset = 0.0f;
			frameRenderer.layoutMode = MODE_NONE;
    		frameRenderer.drawYuv(yBuffer, uBuffer, vBuffer, width, height);
    		
    		eglCore.swapBuffers(recordSurface);
    		recorder.pendingFrames++;
    	}   
    	drawYuv(yBuffer, uBuffer, vBuffer, width, height);
    	return 0;
    }
    
    /**
     * Called from onFrameAvailable after the new frame is latched; uses the same recording gate as
     * the other push methods.
     */
    public synchronized int pushTexture(SurfaceTexture cameraTexture) {
    	if (cameraTexture == null || 
    			!surfaceReady || textureRenderer == null) {
    		return -1;
    	}
    	if (recorder != null && recorder.getState() > 0 && recorder.pendingFrames < 4) {
    		long nanos = System.nanoTime();
    		if (startNanos == 0) {
    			startNanos = nanos;
    		}
    		elapsedNanos = (nanos - startNanos);
			
			if (!bindAndClear(0, recordSurface, 
					getRedComponent(),
					getGreenComponent(),
					getBlueComponent())) {
				return -2;
			}
			GLES20.glViewport(0, 0, recordWidth, recordHeight);
			textureRenderer.scaleX = 1.0f;
			textureRenderer.scaleY = 1.0f;
			textureRenderer.viewportOffsetX = 0.0f;
    		textureRenderer.draw(cameraTexture);
    		eglCore.swapBuffers(recordSurface);
    		recorder.pendingFrames++;
    	}  
    	// drawTexture makes the window surface current again after the recording draw.
    	drawTexture(cameraTexture);   		
    	return 0;
    }
      
    
    /**
     *  创建纹理渲染器、SurfaceTexture以及向其输出的解码器
     */
    public boolean createCameraTexture() {
		textureRenderer = new TextureRenderer();
		textureRenderer.init();
		cameraTexture = new SurfaceTexture(textureRenderer.getTextureId());     
		cameraTexture.setOnFrameAvailableListener(this);
		surfaceSource = new VideoDecoder(new Surface(cameraTexture));    
    	return true;
    }
    
    /**
     *  刷新一次界面
     */
    public void refresh() {
		if (frameRenderer == null) { //异常状态下不刷新
			return;		
		}   
    	// 来源类型 1：Bitmap 2：YUV 3：纹理
    	if (frameRenderer.getSourceType() == 1) {
    		drawBitmap(lastBitmap);
    	} else if (frameRenderer.getSourceType() == 2) {
    		drawYuv(yBuffer, uBuffer, vBuffer, 
    				(int) yuvSize.x, (int) yuvSize.y);
    	} else if (frameRenderer.getSourceType() == 3) {
    		if (textureRenderer == null) { //异常状态下不刷新
				return;		
			}
    		drawTexture(cameraTexture);
    	}
    }
    
    /**
     * Each axis is clamped so the pan stays within [-maxPan, maxPan]. Example: maxPanX 0.5, panX
     * 0.4 and dx 0.3 give dx = 0.1, panX = 0.5 and true; repeating the call gives dx = 0 and
     * false, which ends a fling on that axis.
     */
    public synchronized boolean panBy(float dx, float dy) {
		final double MIN = 0.0001;
		if (frameRenderer == null) {
			return false;
		}
		float maxPanX = frameRenderer.getMaxPanX();
		float maxPanY = frameRenderer.getMaxPanY();
		float panX = frameRenderer.panX;
		float panY = frameRenderer.panY;		
				
		if (panX + dx <= -maxPanX) {
			dx = -maxPanX - panX;
		} else if (panX + dx >= maxPanX) {
			dx = maxPanX - panX;
		}		
		if (panY + dy <= -maxPanY) {
			dy = -maxPanY - panY;
		} else if (panY + dy >= maxPanY) {
			dy = maxPanY - panY;
		}
		
		frameRenderer.panX = panX + dx;
		frameRenderer.panY = panY + dy;

		// 限位后仍有移动才算移动成功
		return (Math.abs(dx) > MIN) || (Math.abs(dy) > MIN);
	}

	/**
	 * dr is clamped so zoom stays within [1, maxZoom], then the picture is panned by dr times the
	 * focus-to-frame offset, divided by the zoom and the view size. Signs and the width or height
	 * swap are chosen by rotation. Returns true only if the zoom ends strictly between 1 and
	 * maxZoom.
	 */
	public boolean zoomBy(float dr, Vec2F offset) {
		if (frameRenderer == null) {
			return false;
		}
		float zoom = frameRenderer.zoom;
		if (zoom + dr <= 1) {
			dr = 1 - zoom;
		} else if (zoom + dr >= frameRenderer.maxZoom) {
			dr = frameRenderer.maxZoom - zoom;
		}
		// The int cast truncates, so 90.5 acts as 90; angles like 45 or -90 fall to default and
		// zoom with no pan.
		int angle = (int) (frameRenderer.rotationAngle % 360.0);
		switch (angle) {
		case 0:
			panScaled.set(
					frameRenderer.getFrameWidth() * viewSize.x, 
					frameRenderer.getFrameHeight() * viewSize.y);

			panOffset.set(panScaled.x - offset.x, panScaled.y - offset.y);  
			// Example with frame width and height both 0: panScaled is (0, 0), focus offset (200,
			// 200) gives panOffset (-200, -200), and with zoom 1, dr 0.2 and a 1000x600 view the
			// pan is (-0.04, -0.0667).
			panBy(dr * panOffset.x / zoom / viewSize.x, dr * panOffset.y / zoom / viewSize.y);
			break;
		case 90:
			panScaled.set(
					frameRenderer.getFrameHeight() * viewSize.x, 
					frameRenderer.getFrameWidth() * viewSize.y);

			panOffset.set(-offset.x -panScaled.x, panScaled.y - offset.y);  
			panBy(dr * panOffset.x / zoom / viewSize.x, dr * panOffset.y / zoom / viewSize.y);
			break;
		case 180:
			panScaled.set(
					frameRenderer.getFrameWidth() * viewSize.x, 
					frameRenderer.getFrameHeight() * viewSize.y);

			panOffset.set(-panScaled.x - offset.x, -panScaled.y - offset.y);  
			panBy(dr * panOffset.x / zoom / viewSize.x, dr * panOffset.y / zoom / viewSize.y);
			break;
		case 270:
			panScaled.set(
					frameRenderer.getFrameHeight() * viewSize.x, 
					frameRenderer.getFrameWidth() * viewSize.y);

			panOffset.set(-offset.x - panScaled.x, -panScaled.y - offset.y);  
			panBy(dr * panOffset.x / zoom / viewSize.x, dr * panOffset.y / zoom / viewSize.y);
			break;
		default:
			break;
		}

		frameRenderer.zoom = frameRenderer.zoom + dr;
		// Clamped again after the addition, so float rounding cannot leave the zoom just outside
		// its range.
		if (frameRenderer.zoom <= 1) {
			frameRenderer.zoom = 1;
		} else if (frameRenderer.zoom >= frameRenderer.maxZoom) {
			frameRenderer.zoom = frameRenderer.maxZoom;
		}

		if (listener != null) {
			listener.onViewUpdated(lgXxhView.this);
		}

		final float MIN = 0.00001f;
		return !(Math.abs(frameRenderer.zoom - 1.0f) < MIN) && !(Math.abs(frameRenderer.zoom - frameRenderer.maxZoom) < MIN);	
	}
    
    public int startRecord(int width, int height, String filePath) {
    	// Records to a file with no music, callback or error listener.
    	return startRecordInternal(width, height, filePath, null, null, null);
    }
    
    public int startRecordWithListener(
    		int width, int height, String filePath, VideoEncoder.ErrorListener listener) {
    	// Like startRecord, with an error listener attached to the encoder.
    	return startRecordInternal(width, height, filePath, null, null, listener);
    }
    
    public int startRecordWithFrameListener(
    		int width, int height, VideoEncoder.EncoderCallback callback, VideoEncoder.ErrorListener listener) {
    	// No file path; encoded output goes to the callback.
    	return startRecordInternal(width, height, null, null, callback, listener);
    }
    
    /**
     * Returns -1 when already recording or no surface is ready, -2 when the encoder constructor
     * throws, and 0 once recordSurface is an EGL window on the encoder's input surface. The record
     * size stays fixed until stopRecord.
     */
    public int startRecordInternal(
    		int width, int height, String filePath, String musicPath,
    		VideoEncoder.EncoderCallback callback, VideoEncoder.ErrorListener listener) {	 	
    	if (recorder == null && surfaceReady) {
    		startNanos = 0;
    		elapsedNanos = 0;
    		VideoEncoder newRecorder;
       		try {
       			newRecorder = new VideoEncoder(width, height, filePath, musicPath);
				recorder = newRecorder;
			} catch (Exception e) {
				e.printStackTrace(); 
				recorder = null;
				return -2;
			}
       		recordWidth  = width;
       		recordHeight = height;
       		newRecorder.errorListener = listener;
       		newRecorder.callback = callback;
       		recordSurface = eglCore.createWindowSurface(newRecorder.getInputSurface());

       		return 0;
    	}
    	return -1;
    }
    
    /**
     * Releases the encoder, then its EGL surface, and resets the timing and size, so getRecTimeMs
     * returns 0 afterwards.
     */
    public void stopRecord() {
    	synchronized(this) {
    		if (recorder != null) {
    			recorder.release();
    			recorder = null;
    			if (eglCore != null) {
    				eglCore.releaseSurface(recordSurface);
    			}
    			recordSurface = null;
    			startNanos = 0;
    			elapsedNanos = 0;
    			recordWidth  = 0;
    			recordHeight = 0;
    		}
    	}
    }
    public int getRecState() {
    	// 0 when no recording is active.
    	return recorder != null ? recorder.getState() : 0;
    }

	public Bitmap getStartImg() {
		return startImg;
	}
	public long getRecTimeMs() {
		// Integer division truncates: 2,500,999,999 ns gives 2500 ms.
		return elapsedNanos / 1000000; //返回毫秒
	}

	/**
	 * 创建带深度缓存的离屏帧缓存
	 */
	public final void createFramebuffer(int width, int height) {
		deleteGlObjects();
		int[] buffers = new int[1];
		GLES20.glGenTextures(1, buffers, 0);                                  			//创建一个纹理句柄
		textureId = buffers[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);                         	//绑定纹理
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
				width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);		//分配纹理存储

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 		  								//缩小过滤 
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 		  								//放大过滤  
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 		  								//S轴 环绕
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 		   								//T轴 环绕
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glGenFramebuffers(1, buffers, 0);                              				//创建一个帧缓存
		framebufferId = buffers[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);       				//绑定帧缓存

		GLES20.glGenRenderbuffers(1, buffers, 0);
		renderbufferId = buffers[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId); 					//创建绑定渲染缓存
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
				GLES20.GL_DEPTH_COMPONENT16, width, height);                     			
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
		//检测帧缓存是否完整
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			throw new RuntimeException("Framebuffer not complete, status=" + status);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);     		//解绑帧缓存
	}

		
	/**
	 *	释放纹理、帧缓存和渲染缓存
	 */
	public final void deleteGlObjects() {
		int[] buffers = new int[1];
		if (textureId > 0) {
			buffers[0] = textureId;
			GLES20.glDeleteTextures(1, buffers, 0);
			textureId = -1;
		}
		if (framebufferId > 0) {
			buffers[0] = framebufferId;
			GLES20.glDeleteFramebuffers(1, buffers, 0);
			framebufferId = -1;
		}
		if (renderbufferId > 0) {
			buffers[0] = renderbufferId;
			GLES20.glDeleteRenderbuffers(1, buffers, 0);
			renderbufferId = -1;
		}
	}

	/**
	 *  使surface成为当前绘制目标，绑定帧缓存并用背景色清屏
	 */
	public final boolean bindAndClear(int framebuffer, EGLSurface surface, float red, float green, float blue) {
		EglCore core = this.eglCore;
		if (core != null && surface != null && framebuffer >= 0) {
			if (!core.makeCurrent(surface)) {
				return false;
			}
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
			GLES20.glViewport(0, 0, eglCore.querySurfaceWidth(surface), eglCore.querySurfaceHeight(surface));
			GLES20.glClearColor(red, green, blue, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			return true;
		}
		return false;
	}
    
    /**
     *  释放EGL环境和图像资源
     */
	public void releaseAll() {
		synchronized(this) {
			context = null;
			viewSize = null;

			if (animator != null) {
				animator.running = false;
				// The interrupt wakes the thread from its 20 ms sleep so it ends without waiting.
				animator.interrupt();
				animator = null;
			}
			if (frameRenderer != null) {
				frameRenderer.release();
				frameRenderer = null;
			}
			if (textureRenderer != null) {
				textureRenderer.release();
				textureRenderer = null;
			}
			if (eglCore != null) { //释放EGL环境
				eglCore.releaseSurface(eglSurface);
				eglCore.release();
				eglCore = null;
			}
			
			releaseBuffers();
		}		
	}

	/**
	 * Each call zooms about the view centre by speed, toward maxZoom or back toward 1, and flips
	 * direction at either bound. Example: zoom 1.9, maxZoom 2 and speed 0.2 clamp to a 0.1 step;
	 * zoom reaches 2 and the next call zooms out. zoomBy has already notified the listener once,
	 * so the listener hears twice per call.
	 */
	public void autoSpin(float speed) {
		if (frameRenderer == null)
			return;
		zoomBy(!reverseDirection ? -speed : speed, new Vec2F(0,0));
		float zoom = frameRenderer.zoom;
		//到达缩放边界时反向
		if (zoom >= frameRenderer.maxZoom || zoom <= 1) {
			reverseDirection ^= true;
		}
		onViewChanged();
		if (listener != null) {
			listener.onViewUpdated(this);
		}
	}
	
	/**
	 * Does not redraw; zoomBy reads the angle to choose its pan formula.
	 */
	public synchronized void setRotationAngle(float angle) {
		if (frameRenderer == null) {
			return;
		}
		frameRenderer.rotationAngle = angle;
		onViewChanged();
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if (surfaceTexture == null) {
			return;
		}
		// updateTexImage latches the newest decoded image into the texture before any draw; frames
		// from any other SurfaceTexture are latched but not drawn.
		surfaceTexture.updateTexImage();
		if (surfaceTexture == cameraTexture) {
			pushTexture(surfaceTexture);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without EGL, or after releaseAll, there is no fling thread and no picture to move.
		if (!touchEnabled || animator == null) {
			return true;
		}
		int pointerCount = event.getPointerCount();
		touchPoint.set(event.getX(), event.getY());
		velocityTracker.addMovement(event);
		int notifyState = -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press stops any running fling and resets the gesture counters.
			animator.state = FlingThread.STATE_IDLE;
			touchDownPoint.set(touchPoint.x, touchPoint.y);
			pointerMode = 0;
			gestureState = 0;
			moveCount = 0;
			long now = new Date().getTime();
			//两次按下间隔超过300毫秒，重新计数点击
			if (now - lastTapTime >= 300) {
				tapCount = 0;
			}
			lastTapTime = now;
			break;
		case MotionEvent.ACTION_UP:
			if (gestureState == 0) {
				boolean doubleTapped = false;
				// A release after at most 10 moves counts as a tap. A second tap whose press came
				// within 300 ms of the previous press is a double tap, notified with state 2 at
				// the end; a first tap schedules MSG_TAP 300 ms later.
				if (moveCount <= 10) {
					if (++tapCount >= 2) {
						//双击
						mHandler.removeMessages(MSG_TAP);
						tapCount = 0;
						onTapGesture();
						doubleTapped = true;
						notifyState = 2;
					} else {
						//单击延时确认
						mHandler.sendEmptyMessageDelayed(MSG_TAP, 300);
					}
				}
				if (!doubleTapped) {
					// Velocity in pixels per second, capped at 8000; y is negated so upward is
					// positive, the same as the drag pan direction.
					velocityTracker.computeCurrentVelocity(1000, 8000.0f);
					float xVelocity = velocityTracker.getXVelocity();
					float yVelocity = velocityTracker.getYVelocity();
					flingVelocity.set(xVelocity, yVelocity * -1.0f);
					//速度足够大才开始惯性滑动
					animator.state = !(Math.abs(flingVelocity.x) > 400.0f) && !(Math.abs(flingVelocity.y) > 400.0f)
							? FlingThread.STATE_IDLE : FlingThread.STATE_START;
					if (animator.state == FlingThread.STATE_START) {
						mHandler.removeMessages(MSG_TAP);
						flingOffset.set(flingVelocity.x, flingVelocity.y);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (gestureState == 0) {
				moveCount++;
				// Each move pans by a quarter of the finger's movement divided by 200: 100 px to
				// the right gives 25 / 200 = 0.125. The press point is moved each time, so every
				// delta covers only the latest step.
				dragDelta.set((touchPoint.x - touchDownPoint.x) * 0.25f, (touchDownPoint.y - touchPoint.y) * 0.25f);
				int mask = axisMask;
				if ((mask & 1) != 1) {
					dragDelta.x = 0.0f;
				}
				if ((mask & 2) != 2) {
					dragDelta.y = 0.0f;
				}
				panBy(dragDelta.x / 200.0f, dragDelta.y / 200.0f);
				touchDownPoint.set(touchPoint.x, touchPoint.y);
				onViewChanged();
			}
			break;
		// getAction() keeps the pointer index bits, so this case matches only when the first
		// pointer lifts and ACTION_POINTER_2_UP matches the second; both reset pointerMode.
		case MotionEvent.ACTION_POINTER_UP:
			pointerMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			pointerMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			pointerMode = 0;
			break;
		default:
			break;
		}
		//二指操作时交给缩放检测器处理
		if (pointerMode == 1 && pointerCount == 2) {
			// Once two fingers are seen, panning, taps and flings stay off until the next press;
			// pinch zoom also needs bit 4 of axisMask.
			gestureState = 2;
			animator.state = FlingThread.STATE_IDLE;
			if ((axisMask & 4) == 4) {
				scaleDetector.onTouchEvent(event);
			}
		}
		if (listener != null && notifyState == 2) {
			listener.onStateChanged(this, notifyState);
		}
		// Every event is consumed, even when touch is disabled.
		return true;
	}

	public void feedCamera(byte[] data, int width, int height, long timestamp) {	
		// Does nothing until createCameraTexture has created the decoder; decoded output reaches
		// the screen through onFrameAvailable.
		if (surfaceSource != null) {
			surfaceSource.decodeFrame(data, width, height, timestamp); 
		}
	}
	
}
