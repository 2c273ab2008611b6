/*
 * Encodes frames drawn onto an input Surface into H.264 and hands the output to an optional MP4
 * MediaMuxer and to an EncoderCallback. The constructor configures and starts the codec, then
 * starts DrainThread, which polls encoder output until end of stream or until release asks it to
 * stop. DrainThread reaches the outer codec, buffer info and muxer through the static accessors,
 * and it moves state to running once the muxer starts. release signals end of stream, waits for
 * the thread to finish, and then frees the codec before the muxer.
 */
package com.garsaTro;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频编码器
 */
public class VideoEncoder {

    /**
     * 错误监听接口
     */

    public interface ErrorListener {
        /**
         * Called on the drain thread, once per run of consecutive failing loop passes.
         */
        void onError(VideoEncoder encoder);
    }

    public static final String TAG = "VideoEncoderCore";

    // 编码参数
    public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
    public static final int FRAME_RATE = 30;                 // 30 fps
    public static final int BIT_RATE = 8000000;  // 8M bits per second
    /**
     * At 30 fps with a 1 s interval, the encoder is asked for a key frame about every 30 frames.
     */
    public static final int I_FRAME_INTERVAL = 1; // 关键帧间隔时间，单位是s
    public MediaCodec.BufferInfo bufferInfo;//编码媒体缓冲区信息
    public MediaCodec encoder; //视频编码器
    public DrainThread drainThread;//编码缓冲区排水线程
    public VideoEncoder.EncoderCallback callback = null; //编码回调接口
    /**
     * The drain thread decrements this for every output buffer it releases, stopping at zero.
     */
    public int pendingFrames = 0; // 等待编码的帧数
    public VideoEncoder.ErrorListener errorListener = null;

    /**
     * 0 before construction finishes or after release, 1 once prepared, and 2 once the muxer has a
     * track and has started. State 2 is never reached without a muxer.
     */
    public int getState() {
        return state;
    }

    // state 取值
    private static final int eePrepared = 1;
    private static final int eeRuning = 2;
    public int state = 0;

    public Surface mInputSurface; //输入Surface
    public boolean running = false;
    public MediaMuxer muxer;//混合器
    /**
     * The music's audio track, selected, whose samples are copied into the MP4 beside the video
     * from the first video sample on; null for video only.
     */
    public MediaExtractor music = null;
    public int musicTrackIndex = -1;
    public long musicStartUs = -1;
    public ByteBuffer musicBuffer = null;

    public VideoEncoder(int w, int h, String output, String musicPath) throws IOException {
        // Non-positive dimensions are rejected before any codec is created.
        if (w <= 0 || h <= 0) {
            throw new ArithmeticException("lgHwEncoder Error!");
        }
        // Opened before the codec and the drain thread, so its track is ready when the muxer starts.
        if (musicPath != null) {
            music = new MediaExtractor();
            music.setDataSource(musicPath);
            for (int i = 0; i < music.getTrackCount() && music.getSampleTrackIndex() < 0; i++) {
                if (music.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    music.selectTrack(i);
                }
            }
        }

        bufferInfo = new MediaCodec.BufferInfo();

        // 创建编码过程相关参数
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, w, h);
        // COLOR_FormatSurface makes the codec take its input from the Surface created below rather
        // than from input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE); // 比特率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE); // 帧率
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL); // 关键帧间隔
        // 配置媒体编码器
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        // createInputSurface must come after configure and before start, so these three calls keep
        // this order.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // 创建输入Surface
        mInputSurface = encoder.createInputSurface();
        // 启动编码
        encoder.start();

        // A null output path means encoded data reaches only the callback.
        if (output != null) {
            File outputFile = new File(output);
            try {
                muxer = new MediaMuxer(outputFile.toString(),
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // The started codec and the music are freed before the failure is passed on.
                release();
                throw e;
            }
        } else {
            muxer = null;
        }

        // The thread starts only after the codec is running, because its first act is to fetch the
        // codec's output buffers.
        drainThread = new DrainThread();
        drainThread.start();

        state = eePrepared;
    }

    public class DrainThread extends Thread {
        public volatile int runState = 0;//线程状态；0未启动或请求停止，1正在运行，-1运行结束
        /**
         * Blocks repeat error reports until a loop pass completes without an exception.
         */
        public boolean errorReported = false;

        /**
         * Stays -1 until the output format arrives while a muxer exists, and no samples are
         * written before that.
         */
        public int trackIndex = -1;

        DrainThread() {
        }

        public int lastOutputIndex = 100;

        @Override
        public void run() {
            runState = 1;
            trackIndex = -1;
            // Uses the buffer-array API, so the array must be fetched again when
            // INFO_OUTPUT_BUFFERS_CHANGED arrives.
            ByteBuffer[] outputBuffers = getCodec(VideoEncoder.this).getOutputBuffers();
            while (runState > 0) {
                try {
                    // Each pass sleeps 1 ms and then waits up to 5 ms for output.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int outputIndex = getCodec(VideoEncoder.this).dequeueOutputBuffer(getBufferInfo(VideoEncoder.this), 5000);
                    if (lastOutputIndex != outputIndex) {
                        lastOutputIndex = outputIndex;
                    }
                    if (outputIndex < 0) {
                        switch (outputIndex) {
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                // 暂无输出，直接进入下一轮
                                continue;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                outputBuffers = getCodec(VideoEncoder.this).getOutputBuffers();
                                break;
                            // The muxer can take a track and start only once this format is known.
                            // The csd-0 and csd-1 buffers reach the callback as sps and pps.
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                //输出格式确定后添加轨道并启动混合器
                                MediaFormat newFormat = getCodec(VideoEncoder.this).getOutputFormat();
                                if (getMuxer(VideoEncoder.this) != null) {
                                    trackIndex = getMuxer(VideoEncoder.this).addTrack(newFormat);
                                    // The muxer takes no track once started, so the music's goes in here.
                                    if (music != null) {
                                        musicTrackIndex = getMuxer(VideoEncoder.this).addTrack(music.getTrackFormat(music.getSampleTrackIndex()));
                                    }
                                    getMuxer(VideoEncoder.this).start();
                                    setState(VideoEncoder.this, eeRuning);
                                }
                                if (callback != null) {
                                    ByteBuffer csd0 = newFormat.getByteBuffer("csd-0");
                                    ByteBuffer csd1 = newFormat.getByteBuffer("csd-1");
                                    // Each array is sized from remaining(), so it holds the whole
                                    // parameter set from the buffer's current position.
                                    byte[] csd0b = new byte[csd0.remaining()];
                                    csd0.get(csd0b);
                                    byte[] csd1b = new byte[csd1.remaining()];
                                    csd1.get(csd1b);
                                    // 编码器格式发生变化，触发回调
                                    // 这里的四个参数分别是sps、pps、宽度、高度
                                    callback.onFormatChanged(csd0b, csd1b, newFormat.getInteger(MediaFormat.KEY_WIDTH),
                                            newFormat.getInteger(MediaFormat.KEY_HEIGHT));
                                }
                                break;
                        }
                    } else {
                        ByteBuffer outputBuffer = outputBuffers[outputIndex];
                        if (outputBuffer == null) {
                            continue;
                        }
                        // Codec-config buffers get their size zeroed so they are neither muxed nor
                        // sent to onEncodedData, because their content already came through the
                        // format change.
                        if ((getBufferInfo(VideoEncoder.this).flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            getBufferInfo(VideoEncoder.this).size = 0;
                        }
                        // 编码缓冲区正常则输出缓冲数据
                        if (getBufferInfo(VideoEncoder.this).size > 0) {
                            // position and limit bound the buffer to its valid bytes; for example,
                            // offset 0 and size 4000 expose bytes 0..3999.
                            outputBuffer.position(getBufferInfo(VideoEncoder.this).offset);
                            outputBuffer.limit(getBufferInfo(VideoEncoder.this).offset + getBufferInfo(VideoEncoder.this).size);

                            if (getMuxer(VideoEncoder.this) != null && trackIndex >= 0) {
                                // 将轨道中输出缓冲区写入混合器中
                                getMuxer(VideoEncoder.this).writeSampleData(trackIndex, outputBuffer, getBufferInfo(VideoEncoder.this));
                                writeMusic(getBufferInfo(VideoEncoder.this).presentationTimeUs);
                            }
                            // flags must equal key-frame or 0 exactly, so a buffer with any other
                            // bit set, such as end of stream, is not forwarded.
                            if (callback != null &&
                                    (getBufferInfo(VideoEncoder.this).flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ||
                                            getBufferInfo(VideoEncoder.this).flags == 0)) {
                                // Position is reset to offset before copying, so the array holds
                                // the same bytes as the muxed sample.
                                outputBuffer.position(getBufferInfo(VideoEncoder.this).offset);
                                byte[] data = new byte[outputBuffer.remaining()];
                                outputBuffer.get(data);
                                // 关键帧或普通帧数据触发回调
                                // 这里是数据编码后的数据，将data发出
                                callback.onEncodedData(data, getBufferInfo(VideoEncoder.this).presentationTimeUs, getBufferInfo(VideoEncoder.this).flags);
                            }
                        }
                        // 释放编码缓冲区
                        getCodec(VideoEncoder.this).releaseOutputBuffer(outputIndex, false);
                        //如果有等待的帧数递减
                        if (pendingFrames > 0) {
                            pendingFrames--;
                        }
                        // 检查是否到达流的末尾
                        // 若flags&0x4==0则循环等待新编码内容
                        if ((getBufferInfo(VideoEncoder.this).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break; // out of while
                        }
                    }
                    // Reached only after a pass that threw nothing, which re-arms the error
                    // report.
                    errorReported = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!(errorReported) && errorListener != null) {
                        errorListener.onError(VideoEncoder.this);
                    }
                    errorReported = true;
                }
            }
            // Runs whether the loop ended by end of stream or by release clearing runState. The
            // callback is then cleared, so onEndOfStream fires at most once per thread.
            if (callback != null) {
                callback.onEndOfStream();
            }
            callback = null;
            // 处理完成后-1表示线程结束
            runState = -1;
        }
    }

    /**
     * Static accessors that DrainThread uses to read the outer instance's fields.
     */
    public static MediaMuxer getMuxer(VideoEncoder encoder) {
        return encoder.muxer;
    }

    public static MediaCodec.BufferInfo getBufferInfo(VideoEncoder encoder) {
        return encoder.bufferInfo;
    }

    public static MediaCodec getCodec(VideoEncoder encoder) {
        return encoder.encoder;
    }

    public static void setState(VideoEncoder encoder, int state) {
        encoder.state = state;
    }

    /**
     * Copies the music samples that fall up to the video time ptsUs into the muxer, so the music
     * runs from the recording's first frame to its last, or until the music ends.
     */
    public void writeMusic(long ptsUs) {
        if (musicTrackIndex < 0) {
            return;
        }
        if (musicStartUs < 0) {
            musicStartUs = ptsUs;
            musicBuffer = ByteBuffer.allocate(256 * 1024);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (music.getSampleTime() >= 0 && musicStartUs + music.getSampleTime() <= ptsUs) {
            info.set(0, music.readSampleData(musicBuffer, 0), musicStartUs + music.getSampleTime(), music.getSampleFlags());
            muxer.writeSampleData(musicTrackIndex, musicBuffer, info);
            music.advance();
        }
    }

    /**
     * 发送输入流结束信号
     */
    public void signalEndOfStream() {
        // Exceptions are printed and swallowed so that release carries on even if this call
        // fails.
        try {
            if (encoder != null) {
                encoder.signalEndOfInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止编码，释放创建和占用的资源
     */
    public void release() {
        // 向 encoder 表示该数据流结束
        signalEndOfStream();
        // 等待 排水线程 接收到结束信号并停止运行
        if (drainThread != null) {
            // The loop drains what the encoder still holds until the end-of-stream buffer ends it.
            // Should that buffer not come within a second, clearing runState makes the loop exit
            // after its current pass, and interrupt cuts the 1 ms sleep short.
            try {
                drainThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (drainThread.runState > 0) {
                drainThread.runState = 0;
                drainThread.interrupt();
            }
            // 停止排水线程
            while (drainThread.runState >= 0) {
                // Waits in 2 ms steps until run sets runState to -1, so the codec is not stopped
                // while the thread may still dequeue from it.
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (encoder != null) {
                // 停止、释放编码器
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            // 释放混合器
            if (muxer != null) {
                // stop is called only when a track was added, which is also exactly when the muxer
                // was started. The thread has ended by now, so trackIndex no longer changes. A muxer
                // that got no sample throws on stop, and is released all the same.
                if (drainThread.trackIndex != -1) {
                    try {
                        muxer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                muxer.release();
                muxer = null;
            }
            if (music != null) {
                music.release();
                music = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 修改状态信息，清除资源
        running = false;
        // Back to 0, the same value as before construction.
        state = 0;
        drainThread = null;
        mInputSurface = null;
    }

    /**
     * All three methods are called on the drain thread.
     */
    public interface EncoderCallback {
        void onEncodedData(byte[] data, long timestampUs, int bufFlag);

        void onFormatChanged(byte[] sps, byte[] pps, int width, int height);

        void onEndOfStream(); // 流结束时触发
    }

    /**
     * Clients draw frames into this Surface; it is null after release.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }
}
