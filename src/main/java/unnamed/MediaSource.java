/*
 * Abstract base for a media source that declares connection, playback, firmware, WiFi, track and
 * follow hooks for subclasses to implement, while many optional hooks return neutral defaults such
 * as false, -1, null or 0. Its one concrete mechanism is a one-second sliding window of byte
 * samples: addSample appends a byte count stamped with the current time and prunes entries a
 * second old or older, and sumRecentBytes prunes the same way and reports the total and count of
 * what remains. addSample, sumRecentBytes and clearSamples all lock on the samples list, so
 * writers and readers on different threads never interleave their changes to it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaSource {
    public enum Status {Nil, Dis, Ing, Ed;
        /**
         * Builds a new array on each call, in declaration order, so a caller may change it without
         * touching the enum.
         */
        public static Status[] all() {return new Status[]{Nil, Dis, Ing, Ed};}
    }

    public long lastFrameMs = 0;
    public int signalLevel = 0;

    public abstract SdkManager.SdkType getSdkType();
    public abstract boolean isOpen();

    public abstract boolean isClosed();
    public abstract String getName();
    public boolean canUpdateFw() {
        return false;
    }
    public abstract boolean isReady();
    public abstract int getLinkState();
    public boolean isSeekable() {
        return false;
    }
    public boolean isLive() {
        return false;
    }
    public abstract int getCount();
    public boolean isVisible() {
        return false;
    }
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onSeekStart();
    public abstract void onSeekEnd();
    public abstract void stopUpdateFw();
    public abstract void finish();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void restoreState(Bundle bundle);
    public abstract Status getRenderer();
    public abstract int connect();
    public abstract int disconnect();
    public abstract Point getPoint(int first, int second, int third);
    public boolean isPaused() {
        return false;
    }
    public boolean isBuffering() {
        return false;
    }
    public abstract boolean isEnded();
    public abstract boolean isPrepared();
    public abstract boolean applyOption(boolean enabled);
    public abstract void setBounds(int left, int top, int right, int bottom);
    public abstract int getFlags(boolean flag);
    public abstract int getIndexAt(int index);
    public abstract int getWeight(boolean flag);
    public abstract int setWiFiName(String name);
    public abstract int startUpdateFw(String path);
    public abstract String getErrorText(int index);
    public abstract int getOrientation();
    public abstract int init(Context context);
    public int findIndex(long value) {
        return -1;
    }
    public String getWiFiPassword() {
        return null;
    }
    public String getTrackTitle(int index) {
        return null;
    }
    public long getDuration() {
        return -1;
    }
    public String formatTime(long time) {
        return null;
    }
    public abstract boolean startFollow(float x, float y);
    public MediaData.TrackInfo getTrackInfo() {
        return null;
    }
    public int getSelectedTrack(boolean flag) {
        return 0;
    }
    public abstract int getBitrate();
    // Sums the bytes and counts the samples of the last second, dropping older samples.
    public void sumRecentBytes(long[] bytesOut, long[] countOut) {
        // Same lock as addSample and clearSamples, so nothing changes the list while it is walked
        // and pruned.
        synchronized (this.samples) {
            long currentTimeMillis = System.currentTimeMillis();
            long count = 0;
            long totalBytes = 0;
            if (this.samples.size() > 0) {
                // Walking from the end means a removal only shifts elements already visited;
                // remove(Object) matches by reference, since Sample does not override equals.
                for (int size = this.samples.size() - 1; size >= 0; size--) {
                    Sample sample = this.samples.get(size);
                    // Exactly 1000 ms counts as expired: at now = 5000 a sample stamped 4000 is
                    // dropped, while one stamped 4001 is summed.
                    if (currentTimeMillis - sample.timestamp >= 1000) {
                        this.samples.remove(sample);
                    } else {
                        totalBytes += sample.bytes;
                        count++;
                    }
                }
            }
            // Results go out through one-element arrays; a null or empty array is skipped, so a
            // caller can ask for only the total or only the count.
            if (bytesOut != null && bytesOut.length > 0) {
                bytesOut[0] = totalBytes;
            }
            if (countOut != null && countOut.length > 0) {
                countOut[0] = count;
            }
        }
    }
    public abstract int writeBytes(byte[] data);
    public void release() {
    }
    public int startStream() {
        return -1;
    }
    public int getVideoWidth() {
        return -1;
    }
    public int getVideoHeight() {
        return -1;
    }
    public SdkManager.SdkType getMetadata() {
        // By default the metadata is just the SDK type of the source.
        return getSdkType();
    }
    public void stopStream() {
    }
    // Whether small frames from this source come upright only after a -90 degree turn.
    public boolean needsRotate() {
        return false;
    }
    public boolean isDevBusy() {
        return false;
    }
    public void setRecordFlag(boolean recording) {
    }
    public void setTrackKey(long key) {
    }
    public boolean setHandFlow(boolean enabled) {
        return false;
    }
    public void stopFollow() {
    }
    public int getOffsetFor(int index) {
        return -1;
    }
    public abstract void setSpeed(int speed);
    public abstract void setLevel(int level);
    public int getAdjustedPosition(boolean flag, int value) {
        return -1;
    }
    public int getTrackOffset(int index) {
        return -1;
    }
    public String getTrackName(int index) {
        return null;
    }
    public int getSpeedIndex(int speed) {
        return -1;
    }
    public int getLevelIndex(int level) {
        return -1;
    }
    public int getIndexForTime(long time) {
        return -1;
    }
    public int setWiFiPassword(String password) {
        return -1;
    }
    public int getSampleCount() {
        return 0;
    }
    public void clearSamples() {
        // Locks the same monitor as the window methods, so a clear never lands in the middle of
        // their loops.
        synchronized (this.samples) {
            this.samples.clear();
        }
    }
    public int getCurrentIndex() {
        return -1;
    }
    public int getBufferedCount() {
        return -1;
    }
    public int getErrorCode() {
        return -1;
    }
    public int getRepeatMode() {
        return -1;
    }
    /**
     * A byte count paired with the wall-clock millisecond at which it was recorded.
     */
    public static class Sample {
        public long bytes;
        public long timestamp;

        public Sample(long timestamp, long bytes) {
            this.timestamp = timestamp;
            this.bytes = bytes;
        }
    }
    /**
     * Final, so the object used as the lock never changes; it is read and changed only inside
     * synchronized blocks in this class.
     */
    public final List<Sample> samples = new ArrayList<>();
    public abstract int getPriority();
    // Records a sample and drops the ones older than a second.
    public void addSample(long bytes) {
        // Zero or negative counts are ignored, so they never add to the count reported by
        // sumRecentBytes.
        if (bytes <= 0) {
            return;
        }
        synchronized (this.samples) {
            long currentTimeMillis = System.currentTimeMillis();
            // The new sample has age 0, so the pruning pass below never removes it.
            this.samples.add(new Sample(currentTimeMillis, bytes));
            for (int size = this.samples.size() - 1; size >= 0; size--) {
                Sample sample = this.samples.get(size);
                if (currentTimeMillis - sample.timestamp >= 1000) {
                    this.samples.remove(sample);
                }
            }
        }
    }
    public void onSelect(int index) {
    }
}
