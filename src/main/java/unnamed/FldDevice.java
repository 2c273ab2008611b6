package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import com.briviLio.lxPro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WiFi camera as a media source, over lxPro. Its events go to the lxPro.Callback given to
 * setCallbacks; the lxPro must be built on a thread with a Looper, which then receives them.
 */
public class FldDevice extends MediaSource {

    private static final FldDevice instance = new FldDevice();
    public final lxPro pro = new lxPro(lxPro.FwPath);

    public static FldDevice getInstance() {
        return instance;
    }

    public void setCallbacks(lxPro.Callback callback, lxPro.UpdateFwCbk updateFwCbk) {
        pro.Interface = callback;
        pro.mUpdateFwCbk = updateFwCbk;
    }

    // Sets one WiFi setting of the camera; a negative result is an error id.
    private int setWiFi(String key, String value) {
        try {
            return pro.SetCfg(new JSONObject().put(key, value).toString());
        } catch (JSONException e) {
            return -1;
        }
    }

    @Override
    public SdkManager.SdkType getSdkType() {
        return SdkManager.SdkType.Fld;
    }

    @Override
    public boolean isOpen() {
        return pro.CntState() == lxPro.eCntSteCekEd;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    // The camera takes a firmware upgrade while connected.
    @Override
    public boolean isStarted() {
        return isOpen();
    }

    @Override
    public boolean isReady() {
        return isOpen();
    }

    // 1 while connected: control frames may be sent.
    @Override
    public int getState() {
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

    // Stops a firmware upgrade.
    @Override
    public void prepare() {
        pro.StopUpdateFw();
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

    // Connects; the state comes through lxPro.Callback.onCntStateCbk.
    @Override
    public int getPosition() {
        return pro.Connect(0);
    }

    // Disconnects.
    @Override
    public int getBufferedPercent() {
        return pro.DisConnect();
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

    // Sets the camera's WiFi name.
    @Override
    public int indexOfName(String name) {
        return setWiFi(lxPro.lgWiFi.keyApSsid(), name);
    }

    // Starts a firmware upgrade from the file at key; progress comes through lxPro.UpdateFwCbk.
    @Override
    public int getIdOf(String key) {
        return pro.StartUpdateFw(key);
    }

    @Override
    public String getLabel(int index) {
        return lxPro.GetEidInFo(index);
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public int getLayoutId(Context context) {
        return 0;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    // 1: the camera forwards the stick frame to the aircraft and wants it kept coming.
    @Override
    public int getBitrate() {
        return isOpen() ? 1 : 0;
    }

    @Override
    public int writeBytes(byte[] data) {
        return pro.DataForward(data, data.length);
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

    // Starts the stream; frames come through lxPro.Callback.onStreamCbk.
    @Override
    public int getFormat() {
        return pro.StPlay(0);
    }

    @Override
    public void stopStream() {
        pro.StStop();
    }

    // Sets the camera's WiFi password.
    @Override
    public int getIndexOfKey(String key) {
        return setWiFi(lxPro.lgWiFi.keyApPwd(), key);
    }
}
