/*
 * Decodes an H.264 Annex-B byte stream onto a Surface with MediaCodec. decodeFrame is the entry
 * point: when the frame size differs from the stored width and height, it calls configureCodec,
 * which pulls SPS and PPS out of that same frame and (re)starts the codec. It then queues the
 * frame from its first slice NAL and renders every output buffer that is ready. Width and height
 * are stored only after a successful configure, so frames keep being dropped until one carries
 * both parameter sets. decodeFrame and release are synchronized on the instance.
 */
package com.garsaTro;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频解码器，支持 H.264 格式视频帧解码
 */
public class VideoDecoder {

    public static final String TAG = "lgHardwareDecod";

    public Surface getSurface() {
        return surface;
    }

    public Surface surface = null;//解码渲染目标Surface

    public MediaCodec codec=null;//视频解码器
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();//缓冲区信息
    public int inputCount = 0;
    public int outputCount = 0;

    /**
     * 解码监听接口
     */
    public interface FrameCallback {
        /**
         * 一帧解码完成
         */
        void onFrameDecoded();
    }


    public FrameCallback listener = null;

    public long lastTimestampUs = 0;

    public VideoDecoder(Surface surface) {
        this.surface = surface;
    }


    /**
     * 配置视频解码器
     */
    public final boolean configureCodec(byte[] data, int width, int height) {
        // Five bytes is the least that a 4-byte start code plus a NAL header needs, and the scan
        // below reads up to i+4.
        if (data == null || data.length <= 5 || width < 1 || height < 1) {
            return false;
        }
        byte[] sps = null, pps = null;
        int lastType = 0;
        int lastIndex = 0;
        // 查找sps和pps
        for (int i = 0; i < data.length - 5; i++) {
            // Only 4-byte start codes count. A NAL is copied, start code included, when the next
            // start code is seen, running from lastIndex up to that code. Example: SPS at 0, PPS
            // at 12 and IDR at 20 give sps = bytes 0..11 and pps = bytes 12..19, and the IDR stops
            // the scan.
            if (data[i] == 0x00 && data[i + 1] == 0x00 && data[i + 2] == 0x00 && data[i + 3] == 0x01) {
                if (lastType == NAL_SPS) {
                    sps = new byte[i - lastIndex];
                    System.arraycopy(data, lastIndex, sps, 0, sps.length);
                } else if (lastType == NAL_PPS) {
                    pps = new byte[i - lastIndex];
                    System.arraycopy(data, lastIndex, pps, 0, pps.length);
                }

                // 计算NAL单元类型
                int type = (0xff & data[i + 4]) & 0x1f;
                lastType = type;
                // lastIndex moves only for non-slice NALs. The scan ends at the first slice or
                // IDR, or once both sets are held, so a parameter set that is the last NAL in data
                // is never copied.
                if (type != NAL_IDR && type != NAL_SLICE) {
                    lastIndex = i;
                    if (sps != null && pps != null) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Without both parameter sets the codec is left untouched, and decodeFrame keeps its old
        // size.
        if (sps == null || pps == null) {
            return false;
        }
        if (codec == null) {
            try {
                codec = MediaCodec.createDecoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
                codec = null;
                return false;
            }
        } else {
            // An existing codec is stopped so that configure can be called on it again with the
            // new format.
            codec.stop();
        }

        // The input buffer limit is one byte per pixel; for example, 1280x720 allows 921600-byte
        // frames.
        int mBufferSize = width * height;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mBufferSize);
        mediaFormat.setInteger("max-width", width);
        mediaFormat.setInteger("max-height", height);
        // csd-0 and csd-1 receive the SPS and PPS with their start codes still in front.
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        try {
            // 配置视频解码器
            codec.configure(mediaFormat, surface, null, 0);
            // 启动视频解码器
            codec.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int width = 0;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int height = 0;

    /**
     * 解码一帧数据（NAL格式）
     */
    public synchronized void decodeFrame(byte[] data, int width, int height, long timestampUs) {
        if (data == null || data.length <= 5) {
            return;
        }
        // A changed size, including the first call when both fields are still 0, reconfigures from
        // this same frame.
        if (this.width != width || this.height != height) {
            // 尺寸变化需要重新配置解码器
            if (configureCodec(data, width, height)) {
                this.width = width;
                this.height = height;
            } else {
                return;
            }
        }
        if (codec == null) {
            return;
        }

        // Only the first 250 bytes are searched for the first slice or IDR start code, so leading
        // parameter-set NALs are skipped. If none is found, the whole buffer is queued from offset
        // 0.
        int range = Math.min(data.length - 5, 250);
        boolean headerFound = false;
        int headerOffset = 0;
        // 查找第一个图像帧NAL
        for (int i = 0; i < range; i++) {
            if (data[i] == 0x00 && data[i + 1] == 0x00 && data[i + 2] == 0x00 && data[i + 3] == 0x01) {
                // 计算NAL类型索引H264协议定义
                int type = (0xff & data[i + 4]) & 0x1f;
                // 判断NAL类型是用到的帧（IDR帧0x5或非IDR帧0x1）
                if (type == NAL_SLICE || type == NAL_IDR) {
                    headerFound = true;
                    headerOffset = i;
                    break;
                }
            }
        }
        if (!headerFound) {
            headerOffset = 0;
        }
        // 获取可用的输入缓冲区索引
        int index = codec.dequeueInputBuffer(5000);
        // A negative index means no input buffer was free. The frame is then dropped, but output
        // is still drained.
        if (index >= 0) {
            // 获取输入缓冲区
            ByteBuffer buffer = codec.getInputBuffer(index);
            if (buffer == null) {
                return;
            }
            // 清空原有数据
            buffer.clear();
            // 添加原始数据
            buffer.put(data,headerOffset, data.length - headerOffset);
            // 将包含数据的缓冲区加入解码队列
            codec.queueInputBuffer(index, 0, data.length - headerOffset,timestampUs,
                    0);
        }
        // 取出已解码的数据并渲染
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 5000);
        // Each ready output buffer is rendered to the Surface. The loop ends on the first negative
        // result after waiting up to 5 ms, which includes format-change notices.
        while (outIndex >= 0) {
            // 释放缓冲区
            codec.releaseOutputBuffer(outIndex, true);
            // 继续尝试获取更多输出缓冲区
            outIndex = codec.dequeueOutputBuffer(bufferInfo, 5000);
        }
        // Fires once per call whenever a codec exists, whether or not a frame was queued or
        // rendered.
        if (listener != null) {
            listener.onFrameDecoded();
        }
    }

    // H.264 NAL unit types
    public static final int NAL_SPS = 7; // Sequence Parameter Set
    public static final int NAL_PPS = 8; // Picture Parameter Set
    public static final int NAL_SLICE = 1; // Slice
    public static final int NAL_IDR = 5; // Instantaneous Decoding Refresh

    /**
     * 停止并释放解码器
     */
    synchronized public void release() {
        // Only the reference is dropped; the Surface object itself is not released here.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        surface = null;
    }

    public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video


}
