package com.briviLio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.briviLio.lxFilter.lxFilter;
import com.garsaTro.lgXxhView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The video view of the flight screen under the names its callers use: lgXxhView draws and
 * records, this keeps the settings that outlive its GL surface (scale limits, split, content
 * mode), runs the filters over each picture and takes snapshots from the last picture.
 */
public class lxEglView extends lgXxhView implements lgXxhView.ViewListener {
    public enum ContentMode { ScaleToFill, AspectFit, AspectFill }

    public interface SnapshotCbk {
        void onSnapshotCbk(int result, int w, int h, int srcW, int srcH, int format, int[] pixels, String fileName);
    }

    public interface GestureCbk {
        void lxEglViewScaleChangeCbk(lxEglView view, int state);
        void lxEglViewTouchEvenCbk(lxEglView view, int motionEvent);
    }

    public boolean bAutoRander = false;
    public GestureCbk mGestureCbk = null;
    public float minScale = 1, maxScale = 1, scale = 1;
    public int splitCols = 1, splitRows = 1;
    public boolean followContentMode = false;
    public final List<lxFilter> filters = new ArrayList<>();
    // The last planar YUV frame, null while the last picture was a Bitmap.
    public byte[] yuvFrame = null;
    public int yuvWidth = 0, yuvHeight = 0;
    public int fpsCount = 0, curFps = 0;
    public long fpsTime = 0;

    public lxEglView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = this;
        // drag (1), vertical drag (2) and pinch (4)
        axisMask = 7;
    }

    public final void applySettings() {
        if (frameRenderer != null) {
            frameRenderer.maxZoom = maxScale;
            frameRenderer.zoom = scale;
            frameRenderer.splitCols = splitCols;
            frameRenderer.splitRows = splitRows;
            frameRenderer.fitRotation = followContentMode;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        applySettings();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRecord();
        releaseAll();
    }

    public void setLimtScale(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setScale(float value) {
        scale = Math.max(minScale, Math.min(maxScale, value));
        applySettings();
    }

    public float getScale() {
        return scale;
    }

    public void set(int argb) {
        setClearColor(argb);
    }

    public void set(Bitmap bitmap) {
        countFrame();
        if (filterInUse()) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (lxFilter filter : filters) {
                filter.apply(pixels, w, h);
            }
            bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        yuvFrame = null;
        lastBitmap = bitmap;
        pushBitmap(bitmap);
    }

    // While a filter is in use the frame goes through set(Bitmap), so it is filtered like a Bitmap frame.
    public void set(byte[] yuv, int w, int h) {
        if (filterInUse()) {
            set(yuvToBitmap(yuv, w, h));
            return;
        }
        countFrame();
        yuvFrame = yuv;
        yuvWidth = w;
        yuvHeight = h;
        pushYuvFrame(yuv, w, h);
    }

    public final boolean filterInUse() {
        boolean used = false;
        for (lxFilter filter : filters) {
            used |= filter.getIsUse();
        }
        return used;
    }

    public final void countFrame() {
        long now = System.currentTimeMillis();
        fpsCount++;
        if (now - fpsTime >= 1000) {
            curFps = fpsCount;
            fpsCount = 0;
            fpsTime = now;
        }
    }

    public int getCurFps() {
        return curFps;
    }

    // Drawing happens on the UI thread, whichever thread asks.
    public void requestRender() {
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }

    public void setRotate(int degree) {
        setRotationAngle(degree);
    }

    public void setRotateDx(float dx) {
        setRotationAngle((float) getRotationAngle() + dx);
    }

    public void setMirror(boolean horizontal, boolean vertical) {
        setMirror((horizontal ? 1 : 0) | (vertical ? 2 : 0));
    }

    public void setVr3d(boolean enable) {
        setEnableVR(enable);
    }

    public void setbFollowContentMode(boolean follow) {
        followContentMode = follow;
        applySettings();
    }

    public void setContentMode(ContentMode mode) {
        displayMode = mode.ordinal();
    }

    public void setSplitScreen(int cols, int rows) {
        splitCols = cols;
        splitRows = rows;
        applySettings();
    }

    public void addFilter(lxFilter filter) {
        filters.add(filter);
    }

    // Records what is shown into an MP4 at outPath, with the audio of musicPath when set; -2 when
    // the encoder refuses the size. An encoder or muxer failure reaches cbk as result -3 with
    // outPath as the file name, which the caller tells from its gesture snapshots.
    public int startARecord(int w, int h, String musicPath, String outPath, boolean withAudio, SnapshotCbk cbk) {
        return startRecordInternal(w, h, outPath, musicPath, null,
                cbk == null ? null : encoder -> cbk.onSnapshotCbk(-3, w, h, w, h, 0, null, outPath));
    }

    public int snapshot(int w, int h, int format, String fileName) {
        return snapshot(w, h, format, fileName, null);
    }

    /**
     * Scales the last picture, mirrored as shown, to w x h and writes it as a JPEG when fileName
     * is set. The callback gets the pixels; result 0 is success, -1 no picture, -3 a write error.
     */
    public int snapshot(int w, int h, int format, String fileName, SnapshotCbk cbk) {
        Bitmap src = getFrameBitmap();
        int result = -1;
        int[] pixels = null;
        if (src != null && w > 0 && h > 0) {
            Bitmap bm = Bitmap.createScaledBitmap(src, w, h, true);
            if (mirror != 0) {
                Matrix m = new Matrix();
                m.setScale((mirror & 1) != 0 ? -1 : 1, (mirror & 2) != 0 ? -1 : 1);
                bm = Bitmap.createBitmap(bm, 0, 0, w, h, m, false);
            }
            pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            result = 0;
            if (fileName != null) {
                try (OutputStream out = new FileOutputStream(fileName)) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -3;
                }
            }
        }
        if (cbk != null) {
            cbk.onSnapshotCbk(result, w, h, src == null ? 0 : src.getWidth(), src == null ? 0 : src.getHeight(), format, pixels, fileName);
        }
        return result;
    }

    // The last picture as a Bitmap.
    public final Bitmap getFrameBitmap() {
        byte[] yuv = yuvFrame;
        return yuv == null ? lastBitmap : yuvToBitmap(yuv, yuvWidth, yuvHeight);
    }

    // A planar YUV 4:2:0 frame as a Bitmap, converted with BT.601.
    public static Bitmap yuvToBitmap(byte[] yuv, int w, int h) {
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = (j / 2) * (w / 2) + i / 2;
                float y = yuv[j * w + i] & 0xff, u = (yuv[w * h + c] & 0xff) - 128, v = (yuv[w * h * 5 / 4 + c] & 0xff) - 128;
                argb[j * w + i] = 0xff000000 | clamp(y + 1.402f * v) << 16 | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    @Override
    public void onViewUpdated(lgXxhView view) {
        scale = getZoom();
        if (mGestureCbk != null) {
            mGestureCbk.lxEglViewScaleChangeCbk(this, 1);
        }
    }

    @Override
    public void onStateChanged(lgXxhView view, int newState) {
        if (mGestureCbk != null) {
            mGestureCbk.lxEglViewTouchEvenCbk(this, newState);
        }
    }
}
