/*
 * Wraps a native media player behind a handle returned by ntvPlayInit, forwarding playback
 * commands and queries to native methods and turning native callbacks into Handler messages. The
 * constructor reads a key from manifest meta-data and passes it to native initialisation. Every
 * later call passes the stored handle, which lgAvRelease sets to 0. Frame, state and tail-data
 * callbacks are wrapped into Messages on mHandler, which runs on the Looper of the thread that
 * built the player and passes them to the AVPlayerInterface held in Interface. On the way, JPEG
 * frames are coalesced and repeated frame numbers are skipped.
 */
package com.briviLio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import unnamed.AndroidUtils;

public class lgAVPlayer { //和 native(c++) 层耦合较强
    private static final String TAG = "lgAVPlayer";

    static {
        // A failed load is swallowed, so the class still loads and the first native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("lxffmpeg");
            System.loadLibrary("lgAVPlayer");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Ordinal order matters, because native state codes are mapped onto these by index.
     */
    public enum Ste {Nil, Error, Open, Start, Pause, Stop, };

    public static Ste stateOf(int v) {
        return getSte(v);
    }

    /**
     * Clamps out-of-range codes instead of throwing: -2 gives Nil, 9 gives Stop (the last of six),
     * and 3 gives Start.
     */
    private static Ste getSte(int v) {
        int cnt = Ste.values().length;
        Ste[] stes = Ste.values();
        if (v < 0) {
            v = 0;
        }
        else if (v >= cnt) {
            v = cnt - 1;
        }
        return stes[v];
    }

    public AVPlayerInterface Interface = null;
    private long nativePlayerHandle = 0;//本地播放器句柄
    public byte Volume = 100; //100% value

    public int bIFrameTailData = 0;

    /**
     * Reads a string from the application's manifest meta-data. API 33 and above need the
     * ApplicationInfoFlags overload. Returns null when the package or the meta-data cannot be found.
     */
    public static String getInfo(Context context, String infoKey) {
        try {
            PackageManager packageManager = context.getPackageManager();
            android.content.pm.ApplicationInfo app;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } else {
                app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            }
            Bundle bundle = app.metaData;
            return bundle.getString(infoKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public lgAVPlayer(Context context) {
        // The key is null if the meta-data entry is absent, and it is passed to native init
        // unchanged.
        String ncKey = getInfo(context, "LXLIB_SIGKEY");
        nativePlayerHandle = ntvPlayInit(ncKey);
    }

    /**
     * 本地方法：初始化播放器，返回本地句柄
     */
    private native long ntvPlayInit(String aKey);
    /**
     * 本地方法：释放本地资源
     */
    private native void ntvPlayRelease(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中开始播放
     * @param playHandle:视频流播放器指针
     * @param useExInfo：是否使用扩展信息
     * @param channelId：通道号
     * @param stream：流参数
     * @param rfilePath：文件路径。
     */
    private native int ntvStartPlay(long playHandle, boolean useExInfo,  int channelId,  int stream, String rfilePath);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，停止视频画面的播放。
     * @param playHandle:视频流播放器指针
     */
    private native void ntvStopPlay(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，暂停播放
     * @param playHandle:视频流播放器指针
     */
    private native void ntvPausePlay(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，获取当前的流的播放状态
     * @param playHandle 视频流播放器指针
     * @return  当前播放状态，对应 Ste 的序号
     */
    private native int ntvPlayState(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，将视频的播放时间跳转到指定的时间位置
     * @param playHandle 视频流播放器指针
     * @param timems 要跳转到的时间，单位为毫秒
     */
    private native void ntvSeekTimeMs(long playHandle,  double timems);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，从暂停状态返回到播放状态
     */
    private native void ntvContinuePlay(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，获取当前的视频流播放时间。
     * @param playHandle 视频流播放器指针
     * @return 当前的视频流播放时间，单位为毫秒
     */
    private native long ntvGetCurTimeMs(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，获取当前的视频流播放的高度。
     * @param playHandle 视频流播放器指针
     * @return 当前的视频流播放的高度
     */
    private native int ntvGetHeight(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，获取当前的视频流播放的宽度。
     * @param playHandle 视频流播放器指针
     * @return 当前的视频流播放的宽度
     */
    private native int ntvGetWidth(long playHandle);
    /**
     * 本地方法：在nativePlayerHandle对应的视频流播放器中，获取当前的视频流播放的总时长。
     * @param playHandle 视频流播放器指针
     * @return  当前的视频流播放的总时长，单位为毫秒
     */
    private native long ntvGetDurTimeMs(long playHandle);
    /**
     * 本地方法：将YUV420数据转换为ARGB32像素数组
     * @param nv12 YUV数据
     * @param width yuv视频的宽度
     * @param height yuv视频的高度
     */
    public native int[] ntvYuv420ToArbg32(byte[] nv12,  int width,  int height);

    /**
     * 释放本地播放器
     */
    public void lgAvRelease() {
        // Interface is cleared first, so messages still queued find no listener when handled. Any
        // later call passes handle 0.
        Interface = null;
        ntvPlayRelease(nativePlayerHandle);
        nativePlayerHandle = 0;
    }

    /**
     * 开始播放
     */
    public int StartPlay(String rfilePath) {
        // Defaults are extended info on, channel -1 and stream 0.
        int nRet = -1;
        boolean useEx = true;
        nRet = ntvStartPlay(nativePlayerHandle, useEx, -1,  0, rfilePath);
        return nRet;
    }

    public int StartPlay(int channelId, String rfilePath) {
        int nRet = -1;
        boolean useEx = true;
        nRet = ntvStartPlay(nativePlayerHandle, useEx,  channelId,  0, rfilePath);
        return nRet;
    }

    public int StartPlay(boolean useEx, int channelId, String rfilePath) {
        int nRet = -1;
        nRet = ntvStartPlay(nativePlayerHandle, useEx, channelId,  0, rfilePath);
        return nRet;
    }

    public int StartPlay(boolean useEx, int channelId,  int stream, String rfilePath) {
        int nRet = -1;
        nRet = ntvStartPlay(nativePlayerHandle, useEx,  channelId,  stream, rfilePath);
        return nRet;
    }

    public void StopPlay() {
        ntvStopPlay(nativePlayerHandle);
    }
    public void PausePlay() {
        ntvPausePlay(nativePlayerHandle);
    }
    public void ContinuePlay() {
        ntvContinuePlay(nativePlayerHandle);
    }
    /**
     * The native state code is clamped into Ste by getSte.
     */
    public Ste PlayState() {
        return getSte(ntvPlayState(nativePlayerHandle));
    }
    public void SeekTimeMs(double timems) {
        ntvSeekTimeMs(nativePlayerHandle, timems);
    }
    public long GetCurTimeMs() {
        return ntvGetCurTimeMs(nativePlayerHandle);
    }
    public int GetHeight() {
        return ntvGetHeight(nativePlayerHandle);
    }
    public int GetWidth() {
        return ntvGetWidth(nativePlayerHandle);
    }
    public long GetDurTimeMs() {
        return ntvGetDurTimeMs(nativePlayerHandle);
    }

    /**
     * yuv is handed to the native converter as YUV420 input and comes back as one ARGB int per
     * pixel, so width and height must match the frame.
     */
    public void CreateThumBitmap(byte[] yuv, int width, int height, String stRltPathPic) {
        if (null == yuv || width < 1 || height < 1) {
            return;
        }
        //转位图
        int[] argb = ntvYuv420ToArbg32(yuv, width, height);

        // A null result from the converter skips the thumbnail.
        if (argb != null) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(argb));

            //缩放后保存
            int targetH = 480;
            // The scale factor is an integer measured against a 480 target. 1920x1080 gives
            // 1080/480 = 2 and a 960x540 JPEG, while any height below 960 gives factor 1 and no
            // scaling.
            int nZoom = Math.max(bmp.getHeight() / targetH, 1);

            bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / nZoom, bmp.getHeight() / nZoom, true);
            AndroidUtils.saveBitmapAsJpeg(bmp, stRltPathPic);
        }
    }

    /**
     * Created with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that constructs lgAVPlayer, and that thread must have one.
     */
    public static class MyHandler extends Handler {

        //弱引用播放器对象
        private WeakReference<lgAVPlayer> PlayObj = null;

        /**
         * Message codes; 1 to 4 map to stream indices 0 to 3 in the callback.
         */
        public final static int  eAVPlayerStreamJpeg  = 1;
        public final static int  eAVPlayerStreamYuv   = 2;
        public final static int  eAVPlayerStreamNv12  = 3;
        public final static int  eAVPlayerStreamOther = 4;
        public final static int  eAVPlayerSate = 5;
        public final static int  eAVPlayerTailDataCbk = 6;
        /**
         * Sequence number of the last JPEG or YUV frame dispatched, used to skip repeats.
         */
        private int  lastStreamId = -1;

        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";

        //定义构造函数
        private MyHandler(lgAVPlayer player)
        {
            //弱引用播放器对象
            PlayObj = new WeakReference<lgAVPlayer>(player);
        }

        //重写handleMessage方法

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages for a player that has already been collected are dropped.
            lgAVPlayer lgAVPl = PlayObj.get();
            if (lgAVPl == null) {
                return;
            }

            if (msg == null) {
                return;
            }

            long lgPlayerWb1 = 0;
            int  lgPlayerInt = 0;
            byte[] elxBuf = null;
            Bundle bd = msg.getData();
            if (bd != null) {
                // These keys are written by lgAVplayerHandlerSendMessage and hold the native
                // identifier and the frame sequence number; both read as 0 when absent.
                lgPlayerWb1 = bd.getLong("lgAVPlayer");
                lgPlayerInt = bd.getInt("lgPlayerInt");
            }
            if (bd != null) {
                elxBuf = bd.getByteArray(elxBufKey);
            }

            // 同一帧序号的消息只处理一次
            if (eAVPlayerStreamJpeg == msg.what || eAVPlayerStreamYuv == msg.what) {
                // Only JPEG and YUV messages are checked; NV12, other, state and tail-data
                // messages are always delivered.
                if (lastStreamId == lgPlayerInt) {
                    return;
                }
                else {
                    lastStreamId = lgPlayerInt;
                }
            }

            //用以回调应用层
            AVPlayerInterface listener = lgAVPl.Interface;
            // The listener is read at handling time, so one cleared by lgAvRelease suppresses
            // messages still in the queue.
            if (listener != null) {
                switch (msg.what) {
                    case eAVPlayerSate: {
                        // arg1 carries the native state code, which getSte clamps.
                        listener.lgAVPlayerSateCallback(lgAVPl, getSte(msg.arg1));
                        break;
                    }
                    case eAVPlayerStreamJpeg: {
                        // arg1 and arg2 carry width and height, and obj is the frame array.
                        listener.lgAVPlayerStreamCallback(lgAVPl, lgPlayerWb1, (byte[])msg.obj, 0, msg.arg1, msg.arg2);
                        break;
                    }
                    case eAVPlayerStreamYuv: {
                        listener.lgAVPlayerStreamCallback(lgAVPl, lgPlayerWb1, (byte[])msg.obj, 1, msg.arg1, msg.arg2);
                        break;
                    }
                    case eAVPlayerStreamNv12: {
                        listener.lgAVPlayerStreamCallback(lgAVPl, lgPlayerWb1, (byte[])msg.obj, 2, msg.arg1, msg.arg2);
                        break;
                    }

                    case eAVPlayerStreamOther: {
                        listener.lgAVPlayerStreamCallback(lgAVPl, lgPlayerWb1, (byte [])msg.obj, 3, msg.arg1, msg.arg2);
                        break;
                    }
                    case eAVPlayerTailDataCbk: {
                        listener.lgAVPlayerTailDataCbk(lgAVPl, (byte [ ])msg.obj);
                        break;
                    }
                }
            }
        }

        /**
         * The buffer is stored only when it is non-empty, but a Bundle is always attached.
         */
        public void lxSendMessage(int aWhat, int arg1, int arg2, Object obj, byte[] evBuf) {
            Bundle bd;
            Message msg = new Message();
            msg.what = aWhat;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;

            bd = new Bundle();
            if (evBuf != null && evBuf.length > 0) {
                bd.putByteArray(elxBufKey, evBuf);
            }
            msg.setData(bd);
            sendMessage(msg);
        }
    }

    /**
     * Counts every non-null frame callback and becomes the sequence number used to skip repeats.
     */
    private int mFcount = 0;

    /**
     * The Bundle set last, holding the identifier and the sequence number, is the one
     * handleMessage reads.
     */
    private void lgAVplayerHandlerSendMessage(int aWhat, int arg1, int arg2, long lgPlayerWb1, Object obj, byte[] evBuf, int lgPlayerInt) {
        Bundle bd;
        Message msg = new Message();
        msg.what = aWhat;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        if (evBuf != null && evBuf.length > 0) {
            bd = new Bundle();
            bd.putByteArray("byte[]", evBuf);
            msg.setData(bd);
        }

        bd = new Bundle();
        bd.putLong("lgAVPlayer", lgPlayerWb1);
        bd.putInt("lgPlayerInt", lgPlayerInt);
        msg.setData(bd);

        mHandler.sendMessage(msg);
    }


    /**
     * Created during construction, so the constructing thread's Looper receives all callbacks.
     */
    private final MyHandler mHandler = new MyHandler(this);

    public long getLgPl() {
        return nativePlayerHandle;
    }
    /**
     * 本地层回调：将帧数据投递到 Handler 线程处理
     *
     * @param lgPlayerWb1   long: 本地层标识
     * @param addressArr    Array: 帧数据
     * @param lxStream      int: 流类型
     * @param aWidth        int: 宽
     * @param aHeight       int: 高
     */
    private void lgCallbacAVPlayerStream(long lgPlayerWb1, byte[] addressArr, int lxStream, int aWidth, int aHeight) {
        // Null frames are ignored and do not advance the counter.
        if (null == addressArr) {
            return;
        }
        this.mFcount = this.mFcount + 1;

        if (lxStream == 0) {
            // Pending JPEG messages not yet handled are removed first, so at most one JPEG frame
            // waits in the queue, while YUV, NV12 and other frames all queue.
            mHandler.removeMessages(MyHandler.eAVPlayerStreamJpeg);
            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamJpeg, aWidth, aHeight,  lgPlayerWb1, addressArr,null, mFcount );
        }
        else if (lxStream == 1) {
            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamYuv, aWidth, aHeight, lgPlayerWb1,  addressArr, null, mFcount );
        }
        else if (lxStream == 2) {
            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamNv12, aWidth, aHeight,   lgPlayerWb1,  addressArr, null, mFcount );
        }
        else {
            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamOther, aWidth, aHeight,   lgPlayerWb1, addressArr, null,  mFcount);
        }
    }

    private void lgCallbacAVPlayerSate(long lgPlayerWb1, int lxState) {
        // State messages carry sequence 0 and are never checked for repeats.
        lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerSate, lxState, 0,  lgPlayerWb1, null,null, 0);
    }

    private void lgAVPlayerTailDataCbk(byte [ ] elxBuf) {
        // The buffer travels as obj, and the identifier is 0.
        lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerTailDataCbk, 0, 0,  0, elxBuf,null,0);

    }


    public static interface AVPlayerInterface {
        /**
         * lxStream is 0 for JPEG, 1 for YUV, 2 for NV12 and 3 for other; this is called on the
         * handler's thread.
         */
        void lgAVPlayerStreamCallback(lgAVPlayer pl, long lgPlayerWb1,  byte[] addressArr, int lxStream, int aWidth, int aHeight);

        void lgAVPlayerSateCallback(lgAVPlayer lgAVPl, Ste lxMediaState);

        //最后一块数据回调
        void lgAVPlayerTailDataCbk(lgAVPlayer lgAVPl,  byte[] yuvMat);
    }
}
