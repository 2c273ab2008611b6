/*
 * Routes media and device calls to one of several device back ends held in the devices map, chosen
 * by the current sdkType. Most query and control methods lock devices, look up the selected source
 * and forward to it. When no source is registered for that type they return a fixed fallback such
 * as false, null, 0 or -1. Lifecycle calls such as onStart, onPause, connect and restoreState
 * instead reach every registered source. The same object receives both back ends' callbacks once
 * init has registered it, turns connection callbacks into sdkType switches, and relays frames,
 * serial data, firmware progress and configuration results to whichever listener fields are set,
 * so init must run before those callbacks are expected.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.briviLio.lxPro;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 多SDK管理类
 */
public class SdkManager extends MediaSource implements //
        lxPro.Callback, //
        MediaData.Callback, MediaData.LinkCallback, lxPro.UpdateFwCbk {

    /**
     * Used as the log tag for the preview-size messages in fixPreviewSize.
     */
    public static final String TAG = "lxSdkUtil";

    /**
     * setSdkType ignores Null, so once a real type is chosen it cannot be set back to Null that
     * way. Only Uav and Fld have entries in devices, so while Null, His or Jl is selected every
     * forwarding method returns its fallback value.
     */
    public enum SdkType {
        //@formatter:off
        Null, Uav, Fld, His, Jl;
        /**
         * Builds a new array on each call, so a caller may change the returned array without
         * affecting other callers.
         */
        public static SdkType[] all() { return new SdkType[]{ Null, Uav, Fld, His, Jl }; }
        //@formatter:on
    }

    /**
     * Written by setSdkType, which the two connection callbacks drive, and read without locking by
     * every forwarding method to pick the target source.
     */
    public SdkType sdkType = SdkType.Null;

    /**
     * Both callbacks fire from back-end callback threads through onUavConnectChanged,
     * onCntStateCbk and setSdkType.
     */
    public interface StateListener {
        //@formatter:off
        //子设备连接状态变化时回调
        void onDeviceStateChanged(MediaSource source, MediaSource.Status status);
        //SDK切换时回调
        void onSdkTypeChanged(SdkType sdkType) ;
        //@formatter:on
    }

    /**
     * onFrame receives Fld frames unchanged and Uav stream buffers wrapped in an lgFrameInFo built
     * by onUavStream.
     */
    public interface FrameListener {
        //@formatter:off
        void onFrame(MediaSource source, lxPro.lgFrameInFo frameInFo);
        /**
         * Unlike onFrame, this carries no source, since onUavEvent forwards only the event code
         * and message.
         */
        void onUavMessage(int event, MediaData.Message message);
        //@formatter:on
    }

    /**
     * onFlowData is fed by onUavData with the Uav source, and onSerialData by onSrlDataCbk with
     * the Fld entry of devices.
     */
    public interface DataListener {
        //@formatter:off
        // 无人机SDK的串口数据
        void onFlowData(MediaSource source, byte[] buffer) ;
        // Fld SDK的串口数据
        void onSerialData(MediaSource source, byte[] buffer);
        //@formatter:on
    }

    //固件升级时的回调
    public interface FwUpdateListener {
        //@formatter:off
        void onFwProgress(MediaSource source, int flag, float percent);
        //@formatter:on
    }

    //Fld SDK的配置回调
    public interface CfgListener {
        //@formatter:off
        void onCfgResult(MediaSource source, int result, String message);
        //@formatter:on
    }

    /**
     * Keys are SSID prefixes checked with String.startsWith, which is case-sensitive, so each
     * spelling needs its own key; the two Uav keys differ only in letter case. Iteration order of
     * the HashMap is unspecified, but isFldSsid and isUavSsid only need any one match.
     */
    public static final Map<String, SdkType> sdkPrefixes = new HashMap<String, SdkType>() {{
        SdkType uav = SdkType.Uav;
        put("FlOW_", uav);
        put("FLOW_", uav);

        SdkType fld = SdkType.Fld;
        put("WIFI_", fld);
        put("GD89Pro_", fld);
        put("WTECH-", fld);
        put("WTECH_", fld);
    }};
    /**
     * Creating the singleton runs the constructor, so loading this class starts a heartbeat
     * thread.
     */
    public static final SdkManager INSTANCE = new SdkManager();
    /**
     * Only Fld and Uav get entries, each filled from its class's getInstance. Every method that
     * iterates or looks up this map does so inside synchronized (devices), so those calls never
     * overlap one another.
     */
    public final Map<SdkType, MediaSource> devices = new HashMap<SdkType, MediaSource>() {{
        put(SdkType.Fld, FldDevice.getInstance());
        put(SdkType.Uav, MediaData.getInstance());
    }};

    /**
     * Set in init to the application context only, so the static instance keeps no Activity
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    public Context appContext = null;
    public boolean ready = false;
    /**
     * Every listener is optional: each relay checks its listener for null and silently drops the
     * event when none is set.
     */
    public StateListener stateListener = null;
    public FrameListener frameListener = null;
    public DataListener dataListener = null;
    public FwUpdateListener fwUpdateListener = null;
    public CfgListener cfgListener = null;

    /**
     * Created and started by restartHeartbeat, set to null by stopHeartbeat, and its paused flag
     * is set by onResume and cleared by onStop.
     */
    public HeartbeatThread heartbeat = null;
    /**
     * Holds the selected source's isVisible() as of the last setSdkType call; a difference from
     * the current value makes setSdkType notify even when the type itself did not change.
     */
    public boolean flowDevice = false;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * The constructor is public, so every instance, not only INSTANCE, starts its own heartbeat
     * thread.
     */
    public SdkManager() {
        restartHeartbeat();
    }

    public boolean isFldSdk() {
        return sdkType == SdkType.Fld;
    }

    public boolean isUavSdk() {
        return sdkType == SdkType.Uav;
    }

    public boolean isJlSdk() {
        return sdkType == SdkType.Jl;
    }

    /**
     * Pause reaches every registered source, not only the selected one.
     */
    @Override
    public void onPause() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.onPause();
                }
            }
        }
    }

    /**
     * A connection switches sdkType to Uav before the listener is told, so the listener already
     * sees the new type; a disconnect reports Dis but leaves sdkType unchanged.
     */
    @Override
    public void onUavConnectChanged(MediaData source, boolean connected) {
        if (connected) {
            setSdkType(SdkType.Uav);
        }
        if (stateListener != null) {
            stateListener.onDeviceStateChanged(source, connected ? MediaSource.Status.Ed : MediaSource.Status.Dis);
        }
    }

    @Override
    public void onUavData(MediaData source, byte[] buffer) {
        if (dataListener != null) {
            dataListener.onFlowData(source, buffer);
        }
    }

    /**
     * buffer.length is read while building the text, so a null buffer throws here before any
     * listener is reached. The reported source is the Fld entry of devices, not the lxPro object
     * passed in.
     */
    @Override
    public void onSrlDataCbk(lxPro source, byte[] buffer) {
        new StringBuilder().append("接收: ").append(dataListener != null).append("  ")
                .append(AndroidUtils.dumpBytes(null, true, buffer, buffer.length));
        if (dataListener != null) {
            dataListener.onSerialData(devices.get(SdkType.Fld), buffer);
        }
    }

    /**
     * Reports the Uav entry from devices rather than the callback's own source argument.
     */
    @Override
    public void onUavUpdateProgress(MediaData source, int flag, float percent) {
        if (fwUpdateListener != null) {
            fwUpdateListener.onFwProgress(devices.get(SdkType.Uav), flag, percent);
        }
    }

    /**
     * The raw buffer becomes an lgFrameInFo with FrameType 1 and its other fields left at
     * defaults, so one listener method serves both back ends. Nothing is allocated when no frame
     * listener is set.
     */
    @Override
    public void onUavStream(MediaData source, byte[] buffer) {
        if (frameListener != null) {
            lxPro.lgFrameInFo info = new lxPro.lgFrameInFo();
            info.FrameType = 1;
            info.FrameBuf = buffer;
            frameListener.onFrame(source, info);
        }
    }

    @Override
    public void onStreamCbk(lxPro source, lxPro.lgFrameInFo frameInFo) {
        // The Fld device's lastFrameMs gets the wall-clock time of its latest frame, even when no
        // frame listener is set.
        MediaSource media = devices.get(SdkType.Fld);
        if (media != null) {
            media.lastFrameMs = System.currentTimeMillis();
        }
        if (frameListener != null) {
            // media may be null if devices has no Fld entry, and is passed on as is.
            frameListener.onFrame(media, frameInFo);
        }
    }

    /**
     * Forwards event codes without interpreting them; the message reaches the listener unchanged.
     */
    @Override
    public void onUavEvent(MediaData source, int event, MediaData.Message msg) {
        if (frameListener != null) {
            frameListener.onUavMessage(event, msg);
        }
    }

    /**
     * Returns false for null or empty input. Otherwise any Fld key that prefixes the SSID wins,
     * e.g. "GD89Pro_X1" matches "GD89Pro_" and yields true, while "gd89pro_X1" yields false
     * because the match is case-sensitive.
     */
    public boolean isFldSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        for (Map.Entry<String, SdkType> entry : sdkPrefixes.entrySet()) {
            if (entry.getValue() == SdkType.Fld && ssid.startsWith(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isFldSsid but for Uav keys: "FLOW_1" and "FlOW_1" both match, "flow_1" does
     * not.
     */
    public boolean isUavSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        for (Map.Entry<String, SdkType> entry : sdkPrefixes.entrySet()) {
            if (entry.getValue() == SdkType.Uav && ssid.startsWith(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An inner, non-static class, so each thread belongs to the SdkManager that created it and is
     * controlled only through its public fields.
     */
    public class HeartbeatThread extends Thread {
        public boolean running = true;
        public boolean paused = false;
        public long lastTick = 0;
        public long lastCheck = 0;

        @Override
        public void run() {
            // running is checked once per 10 ms poll, so clearing it ends the loop within about
            // one sleep.
            while (running) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    // stopHeartbeat's interrupt wakes the sleep with InterruptedException, which
                    // ends the thread at once without waiting for the running check.
                    break;
                }
                long now = System.currentTimeMillis();
                // lastTick starts at 0, so the first unpaused pass always updates it; after that
                // it is refreshed only once more than 1000 ms have passed, e.g. a tick at 5000 is
                // followed by the next at 6001 or later.
                if (paused || now - lastTick <= 1000) {
                    continue;
                }
                lastTick = now;
            }
        }
    }

    /**
     * Selecting Null is a no-op, so callers cannot clear the selection here.
     */
    public void setSdkType(SdkType sdkType) {
        if (sdkType == SdkType.Null) {
            return;
        }
        // The type is written on the singleton, while flowDevice and stateListener are read from
        // this; for INSTANCE both are the same object.
        SdkManager that = SdkManager.getInstance();
        boolean changed = that.sdkType != sdkType;
        that.sdkType = sdkType;
        // Notifies on a type change, or when the selected source's isVisible() differs from the
        // cached flowDevice; e.g. a repeated Fld selection whose isVisible() went from false to
        // true still notifies.
        if (changed || flowDevice != that.isVisible()) {
            flowDevice = that.isVisible();
            String ssid = AndroidUtils.getWifiName(appContext);
            new StringBuilder().append("检测SDK +: SSID:").append(ssid).append("   mSdkType:").append(that.sdkType)
                    .append("  bFlowDev:").append(flowDevice);
            if (stateListener != null) {
                // The new type is passed as this.sdkType, which for INSTANCE is the value just
                // written above.
                stateListener.onSdkTypeChanged(this.sdkType);
            }
        }
    }

    public SdkType getSdkType() {
        return sdkType;
    }

    /**
     * stopHeartbeat always leaves heartbeat null, so this always starts a fresh thread rather than
     * reusing the old one.
     */
    public final void restartHeartbeat() {
        stopHeartbeat();
        if (heartbeat == null) {
            heartbeat = new HeartbeatThread();
            heartbeat.start();
        }
    }

    /**
     * Reports signalLevel of the selected device, or 0 when sdkType has no device.
     */
    public int getSignalLevel() {
        // Same lock as the other lookups, so the read does not overlap a forwarding call.
        synchronized (devices) {
            MediaSource device = devices.get(sdkType);
            return device == null ? 0 : device.signalLevel;
        }
    }

    /**
     * Does not wait for the thread to end, so the old loop may still run one more iteration after
     * this returns.
     */
    public final void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.running = false;
            heartbeat.interrupt();
            heartbeat = null;
        }
    }

    /**
     * Start, like pause and the seek calls below, is sent to every registered source.
     */
    @Override
    public void onStart() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.onStart();
                }
            }
        }
    }

    @Override
    public void onResume() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.onResume();
                }
            }
        }
        // Sets the heartbeat's paused flag, so it skips tick updates until onStop clears it.
        if (heartbeat != null) {
            heartbeat.paused = true;
        }
    }

    @Override
    public void onSeekStart() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.onSeekStart();
                }
            }
        }
    }

    @Override
    public void onSeekEnd() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.onSeekEnd();
                }
            }
        }
    }

    @Override
    public void onStop() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.onStop();
                }
            }
        }
        // Clears the paused flag set by onResume, so tick updates resume.
        if (heartbeat != null) {
            heartbeat.paused = false;
        }
    }

    /**
     * Device info, hardware info, file list, download state and capture results from lxPro are
     * accepted but ignored; only configuration, connection, stream, serial and firmware callbacks
     * are relayed.
     */
    @Override
    public void onDevInFoCbk(lxPro source, lxPro.lgDevInFo item) {

    }

    @Override
    public void onHwInFoCbk(lxPro source, lxPro.lgHwInFo item) {

    }

    @Override
    public void onFileListCbk(lxPro source, int type, int count, lxPro.lgFileItem[] items) {

    }

    @Override
    public void onDlStateCbk(lxPro source, int totalSize, lxPro.lgDlState item) {

    }

    /**
     * The configuration id is passed as the listener's result code and the value as its message
     * text.
     */
    @Override
    public void onCfgCbk(lxPro source, int cfgId, String value) {
        if (cfgListener != null) {
            cfgListener.onCfgResult(devices.get(SdkType.Fld), cfgId, value);
        }
    }

    @Override
    public void onCaptureCbk(lxPro source, int result, String desc) {

    }

    /**
     * Status codes 1 to 4 map to Ing, 5 maps to Ed, and every other value, including 0 and
     * negatives, stays Dis.
     */
    @Override
    public void onCntStateCbk(lxPro source, int status) {
        MediaSource.Status sta = Status.Dis;
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4: {
                sta = Status.Ing;
                break;
            }
            case 5: {
                sta = Status.Ed;
                // As with the Uav connect callback, the type switch happens before the listener is
                // notified.
                setSdkType(SdkType.Fld); // 连接成功后切换到 Fld SDK
                break;
            }
        }
        if (stateListener != null) {
            stateListener.onDeviceStateChanged(devices.get(SdkType.Fld), sta);
        }
    }

    /**
     * Firmware progress from lxPro is always attributed to the Fld entry of devices.
     */
    @Override
    public void onUpdateFwCbk(lxPro source, int flag, float percent) {
        if (fwUpdateListener != null) {
            fwUpdateListener.onFwProgress(devices.get(SdkType.Fld), flag, percent);
        }
    }

    // region MediaSource 数据源，管理多个

    @Override
    public boolean isBuffering() {
        // From here on each query locks devices, fetches the entry for sdkType and forwards; with
        // Null, His or Jl selected it returns the fallback value instead.
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isBuffering() : false;
        }
    }

    @Override
    public String getWiFiPassword() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getWiFiPassword() : null;
        }
    }

    /**
     * Reports Dis, not null, when nothing is selected, so callers can compare the status without a
     * null check.
     */
    @Override
    public MediaSource.Status getRenderer() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getRenderer() : Status.Dis;
        }
    }

    /**
     * Only the selected device stops its upgrade, unlike the lifecycle calls that reach every device.
     */
    @Override
    public void stopUpdateFw() {
        // A missing source makes this a no-op; no error is reported.
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.stopUpdateFw();
            }
        }
    }

    /**
     * Every source gets the same Bundle, so each reads its own keys from shared state.
     */
    @Override
    public void restoreState(Bundle state) {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.restoreState(state);
                }
            }
        }
    }

    /**
     * Only the selected source is finished; the others keep running.
     */
    @Override
    public void finish() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.finish();
            }
        }
    }

    @Override
    public int startStream() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.startStream() : -1;
        }
    }

    @Override
    public long getDuration() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getDuration() : -1;
        }
    }

    @Override
    public int getLinkState() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getLinkState() : 0;
        }
    }

    @Override
    public int getSelectedTrack(boolean select) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getSelectedTrack(select) : 0;
        }
    }

    @Override
    public String getName() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getName() : null;
        }
    }

    @Override
    public String getTrackName(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getTrackName(index) : null;
        }
    }

    @Override
    public MediaData.TrackInfo getTrackInfo() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getTrackInfo() : null;
        }
    }

    /**
     * Every source is asked to connect, whichever type is selected, and their results are ignored,
     * so this always returns 0.
     */
    @Override
    public int connect() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.connect();
                }
            }
        }
        return 0;
    }

    @Override
    public int getBufferedCount() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getBufferedCount() : -1;
        }
    }

    /**
     * Every source is disconnected, and the method returns -1 whatever the sources report.
     */
    @Override
    public int disconnect() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.disconnect();
                }
            }
        }
        return -1;
    }

    @Override
    public int getRepeatMode() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getRepeatMode() : -1;
        }
    }

    @Override
    public int getIndexAt(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getIndexAt(index) : -1;
        }
    }

    @Override
    public String getErrorText(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getErrorText(index) : null;
        }
    }

    @Override
    public int getAdjustedPosition(boolean unMapped, int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getAdjustedPosition(unMapped, index) : -1;
        }
    }

    @Override
    public int getIndexForTime(long timeUs) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getIndexForTime(timeUs) : -1;
        }
    }

    @Override
    public int findIndex(long timeUs) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.findIndex(timeUs) : -1;
        }
    }

    /**
     * setSdkType compares this value with flowDevice to decide whether to notify.
     */
    @Override
    public boolean isVisible() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isVisible() : false;
        }
    }

    @Override
    public int getLevelIndex(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getLevelIndex(index) : -1;
        }
    }

    @Override
    public int getWeight(boolean percent) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getWeight(percent) : -1;
        }
    }

    @Override
    public void setSpeed(int speed) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.setSpeed(speed);
            }
        }
    }

    @Override
    public int getPriority() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getPriority() : -1;
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.setBounds(left, top, right, bottom);
            }
        }
    }

    /**
     * Each source's getCount is invoked but its result is discarded, so the return value is always
     * -1.
     */
    @Override
    public int getCount() {
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.getCount();
                }
            }
        }
        return -1;
    }

    @Override
    public int getTrackOffset(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getTrackOffset(index) : -1;
        }
    }

    @Override
    public void onSelect(int flags) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.onSelect(flags);
            }
        }
    }

    @Override
    public boolean isLive() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isLive() : false;
        }
    }

    @Override
    public boolean isOpen() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isOpen() : false;
        }
    }

    @Override
    public boolean isPrepared() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isPrepared() : false;
        }
    }

    @Override
    public void release() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.release();
            }
        }
    }

    @Override
    public boolean isReady() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isReady() : false;
        }
    }

    @Override
    public String getTrackTitle(int resId) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getTrackTitle(resId) : null;
        }
    }

    @Override
    public void setLevel(int value) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.setLevel(value);
            }
        }
    }

    @Override
    public int getVideoWidth() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getVideoWidth() : 0;
        }
    }

    @Override
    public int getVideoHeight() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getVideoHeight() : 0;
        }
    }

    @Override
    public void stopStream() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.stopStream();
            }
        }
    }

    @Override
    public boolean isDevBusy() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null && source.isDevBusy();
        }
    }

    /**
     * The && short-circuits, so no source means false without a call.
     */
    @Override
    public boolean setHandFlow(boolean enabled) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null && source.setHandFlow(enabled);
        }
    }

    @Override
    public void stopFollow() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.stopFollow();
            }
        }
    }

    @Override
    public int getErrorCode() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getErrorCode() : -1;
        }
    }

    /**
     * Answers from the singleton's type without taking the devices lock, since only one field is
     * read.
     */
    @Override
    public SdkType getMetadata() {
        SdkManager that = SdkManager.getInstance();
        return that.getSdkType();
    }

    @Override
    public boolean isSeekable() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isSeekable() : false;
        }
    }

    @Override
    public int setWiFiPassword(String password) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.setWiFiPassword(password) : -1;
        }
    }

    @Override
    public int getOffsetFor(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getOffsetFor(index) : -1;
        }
    }

    /**
     * With no selected source the output arrays are left exactly as the caller passed them.
     */
    @Override
    public void sumRecentBytes(long[] bytesOut, long[] countOut) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            if (source != null) {
                source.sumRecentBytes(bytesOut, countOut);
            }
        }
    }

    @Override
    public String formatTime(long value) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.formatTime(value) : null;
        }
    }

    @Override
    public boolean canUpdateFw() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.canUpdateFw() : false;
        }
    }

    @Override
    public int startUpdateFw(String path) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.startUpdateFw(path) : -1;
        }
    }

    @Override
    public int setWiFiName(String name) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.setWiFiName(name) : -1;
        }
    }

    @Override
    public int getOrientation() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getOrientation() : -1;
        }
    }

    /**
     * Aspect ratio is w/h, or 16/9 when either side is zero or negative. If the source reports
     * buffering, its getPoint size is used first, with format 1 for highFormat and 2 otherwise.
     * Failing that, the size comes from markers in the Wi-Fi SSID, with the side that varies
     * rounded to a multiple of 16.
     */
    public Point fixPreviewSize(int w, int h, boolean highFormat, boolean is4k) {
        float aspectRatio = w > 0 && h > 0 ? 1.0f * w / h : 16 / 9f;
        if (isBuffering()) {
            //@formatter:off
            // 优先采用当前数据源给出的预览尺寸
            Point size = getPoint(w , h, highFormat ? 1 : 2);
            // Any size with both sides positive is taken as is; a null size or one with a mixed or
            // negative side falls through to the SSID logic.
            if ( size!=null && size.x > 0 && size.y > 0) {
                AppLog.log(TAG, "自定义差值: en4K:%d [%d, %d] -> [%d, %d]", is4k?1:0, w, h, size.x, size.y);
                return size;
            } else if (size!=null && size.x == 0 && size.y == 0) {
                // A 0x0 answer means the source accepts the caller's size, so w x h is written
                // into the returned Point.
                size.x =w; size.y = h;
                AppLog.log(TAG, "自定义默认: en4K:%d [%d, %d] -> [%d, %d]", is4k?1:0, w, h, size.x, size.y);
                return size;
            }
            //@formatter:on
        }

        String ssid = AndroidUtils.getWifiName(appContext);
        // Target for the 4K to 10K SSID markers: 4096x2160 when is4k, otherwise 1920x1080.
        Point sizeCfg = new Point(is4k ? 4096 : 1920, is4k ? 2160 : 1080);

        // A ratio above 1 is landscape; a square ratio of exactly 1 takes the portrait branch.
        if (aspectRatio > 1) {
            //@formatter:off
            Point size = Math.min(w, h) >= 480 ? new Point(w, h) : new Point(640, 480);
            Point sizeAdj;
            if (!TextUtils.isEmpty(ssid)) {
                // The first matching marker wins, so an SSID holding both "720P" and "4K" gets 720
                // rows; with no marker the starting size is kept.
                if (ssid.contains("720P")) {
                    size.set((int) (aspectRatio* 720), 720);
                } else if (ssid.contains("1080P")) {
                    size.set((int) (aspectRatio* 1080), 1080);
                } else if (ssid.contains("4K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                } else if (ssid.contains("5K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                } else if (ssid.contains("6K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                } else if (ssid.contains("7K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                } else if (ssid.contains("8K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                } else if (ssid.contains("9K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                } else if (ssid.contains("10K")) {
                    size.set(sizeCfg.x, sizeCfg.y);
                }
                // Width is rounded to the nearest multiple of 16, e.g. 1000x600 with an unmarked
                // SSID: 1000/16 = 62.5 rounds to 63, giving 1008x600.
                sizeAdj = new Point(Math.round(size.x / 16.0f) * 16, size.y);
            } else {
                // With an empty SSID the size is returned unrounded, e.g. 1000x600 stays 1000x600.
                sizeAdj = size;
            }
            return sizeAdj;
            //@formatter:on
        } else {
            //@formatter:off
            aspectRatio = 1.0f / aspectRatio;
            // Portrait mirrors landscape: the ratio is inverted to h/w, width is fixed by the
            // marker, the fallback is 480x640 and the config size is swapped.
            Point size = Math.min(w, h) >= 480 ? new Point(w, h) : new Point(480, 640);
            Point sizeAdj;
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.contains("720P")) {
                    size.set(720, (int) (aspectRatio* 720));
                } else if (ssid.contains("1080P")) {
                    size.set(1080, (int) (aspectRatio* 1080));
                } else if (ssid.contains("4K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                } else if (ssid.contains("5K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                } else if (ssid.contains("6K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                } else if (ssid.contains("7K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                } else if (ssid.contains("8K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                } else if (ssid.contains("9K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                } else if (ssid.contains("10K")) {
                    size.set(sizeCfg.y, sizeCfg.x);
                }
                // Height is rounded to a multiple of 16 here, e.g. 600x1000 becomes 600x1008.
                sizeAdj = new Point(size.x, Math.round(size.y / 16.0f) * 16 );
            } else {
                sizeAdj = size;
            }
            return sizeAdj;
            //@formatter:on
        }
    }

    /**
     * Following starts only while the manager is open and the UAV SDK is selected.
     */
    @Override
    public boolean startFollow(float x, float y) {
        synchronized (devices) {
            SdkManager that = SdkManager.getInstance();
            // These checks lock devices again inside this block, which is allowed because Java
            // monitors are reentrant.
            if (!that.isOpen() || !that.isUavSdk()) {
                return false;
            }
            MediaSource source = devices.get(sdkType);
            return source != null ? source.startFollow(x, y) : false;
        }
    }

    /**
     * -1 signals that no source was selected to write to.
     */
    @Override
    public int writeBytes(byte[] buffer) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.writeBytes(buffer) : -1;
        }
    }

    @Override
    public boolean isClosed() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isClosed() : false;
        }
    }

    @Override
    public boolean isEnded() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isEnded() : false;
        }
    }

    @Override
    public boolean isPaused() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.isPaused() : false;
        }
    }

    @Override
    public int getBitrate() {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getBitrate() : 0;
        }
    }

    @Override
    public int getFlags(boolean all) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getFlags(all) : -1;
        }
    }

    @Override
    public int init(Context context) {
        // Only the application context is kept, while each source's init receives the context
        // exactly as passed.
        appContext = context != null ? context.getApplicationContext() : null;
        synchronized (devices) {
            for (SdkType type : devices.keySet()) {
                MediaSource source = devices.get(type);
                if (source != null) {
                    source.init(context);
                    // The manager registers itself in both callback slots of each source, so all
                    // their events arrive at the callback methods above; this happens after that
                    // source's init.
                    if (source instanceof FldDevice) {
                        ((FldDevice) source).setCallbacks(this, this);
                    } else if (source instanceof MediaData) {
                        ((MediaData) source).setCallbacks(this, this);
                    }
                }
            }
        }
        // Always 0; failures inside the sources' init calls are not reported here.
        return 0;
    }

    @Override
    public int getSpeedIndex(int index) {
        synchronized (devices) {
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getSpeedIndex(index) : -1;
        }
    }

    @Override
    public Point getPoint(int maxW, int maxH, int format) {
        synchronized (devices) {
            // fixPreviewSize relies on the null fallback to go on to SSID-based sizing.
            MediaSource source = devices.get(sdkType);
            return source != null ? source.getPoint(maxW, maxH, format) : null;
        }
    }

    @Override
    public boolean applyOption(boolean apply) {
        synchronized (devices) {
            // With false every source releases its option, whichever type is selected, and the
            // result is always true.
            if (!apply) { // 释放 所有
                for (SdkType key : devices.keySet()) {
                    devices.get(key).applyOption(false);
                }
                return true;
            } else {
                SdkManager that = SdkManager.getInstance();
                // Applying works only while the selected source is open and Uav is the selected
                // type; otherwise nothing is applied and false is returned.
                boolean selected = that.isOpen() && that.isUavSdk();
                if (!selected) {
                    return false;
                }
                MediaSource source = devices.get(sdkType); //只加载当前的
                return source != null ? source.applyOption(apply) : false;
            }
        }
    }
    // endregion MediaSource 数据源，管理多个
}
