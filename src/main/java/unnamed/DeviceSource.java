package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

/**
 * A device on the phone's WiFi (the camera or the UAV) as a media source: what follows the link
 * answers from isOpen, the rest neutrally.
 */
public abstract class DeviceSource extends MediaSource {

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    // The device takes a firmware upgrade while linked.
    @Override
    public boolean canUpdateFw() {
        return isOpen();
    }

    @Override
    public boolean isReady() {
        return isOpen();
    }

    // 1 while linked: control frames may be sent.
    @Override
    public int getLinkState() {
        return isOpen() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void restoreState(Bundle bundle) {
    }

    @Override
    public Status getRenderer() {
        return isOpen() ? Status.Ed : Status.Dis;
    }

    @Override
    public Point getPoint(int first, int second, int third) {
        return null;
    }

    @Override
    public boolean isEnded() {
        return false;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public boolean applyOption(boolean enabled) {
        return false;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
    }

    @Override
    public int getFlags(boolean flag) {
        return 0;
    }

    @Override
    public int getIndexAt(int index) {
        return 0;
    }

    @Override
    public int getWeight(boolean flag) {
        return 0;
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public int init(Context context) {
        return 0;
    }

    @Override
    public boolean startFollow(float x, float y) {
        return false;
    }

    // 1 while linked: the device wants the stick frame kept coming.
    @Override
    public int getBitrate() {
        return isOpen() ? 1 : 0;
    }

    @Override
    public void setSpeed(int speed) {
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
