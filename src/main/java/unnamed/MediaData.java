package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.example.sdk.UAVSDK;

/**
 * The UAV as a media source, over the UAV's SDK. Link, data and picture events reach the callbacks
 * on the main thread; firmware progress comes on the SDK's own thread, as lxPro's does.
 */
public class MediaData extends DeviceSource implements UAVSDK.Listener {

    public interface Callback {
        void onUavData(MediaData source, byte[] buffer);
        // buffer holds one JPEG picture
        void onUavStream(MediaData source, byte[] buffer);
        void onUavEvent(MediaData source, int event, Message msg);
        void onUavUpdateProgress(MediaData source, int flag, float percent);
    }

    public interface LinkCallback {
        void onUavConnectChanged(MediaData source, boolean connected);
    }

    /**
     * A box in the picture, each edge a fraction 0..1 of the picture's width or height.
     */
    public static class Message {
        public float left, top, right, bottom;
    }

    public static class MediaMessage extends Message {
    }

    public static class TrackInfo {
        public int mode;

        public long getKey() {
            return mode;
        }
    }

    private static final MediaData instance = new MediaData();
    private final UAVSDK sdk = UAVSDK.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback = null;
    private LinkCallback linkCallback = null;
    // Set by the UAV's busy message (1, 105), cleared by a new link.
    private boolean busy = false;

    public static MediaData getInstance() {
        return instance;
    }

    public void setCallbacks(Callback callback, LinkCallback linkCallback) {
        this.callback = callback;
        this.linkCallback = linkCallback;
        sdk.setListener(this);
    }

    @Override
    public void onConnect(final boolean connected) {
        handler.post(() -> {
            busy = false;
            if (linkCallback != null) {
                linkCallback.onUavConnectChanged(this, connected);
            }
        });
    }

    @Override
    public void onData(final byte[] data) {
        handler.post(() -> {
            if (data.length > 1 && data[0] == 1 && data[1] == 105) {
                busy = true;
            }
            if (callback != null) {
                callback.onUavData(this, data);
            }
        });
    }

    @Override
    public void onVideo(final byte[] jpeg) {
        handler.post(() -> {
            if (callback != null) {
                callback.onUavStream(this, jpeg);
            }
        });
    }

    @Override
    public void onUpgrade(int state, float percent) {
        Callback cbk = callback;
        if (cbk != null) {
            cbk.onUavUpdateProgress(this, state, percent);
        }
    }

    @Override
    public void onTrack(final int event, final float[] box) {
        handler.post(() -> {
            MediaMessage msg = new MediaMessage();
            if (box != null) {
                msg.left = box[0];
                msg.top = box[1];
                msg.right = box[2];
                msg.bottom = box[3];
            }
            if (callback != null) {
                callback.onUavEvent(this, event, msg);
            }
        });
    }

    @Override
    public SdkManager.SdkType getSdkType() {
        return SdkManager.SdkType.Uav;
    }

    @Override
    public boolean isOpen() {
        return sdk.isConnected();
    }

    @Override
    public void stopUpdateFw() {
        sdk.stopUpgrade();
    }

    @Override
    public int connect() {
        return sdk.connect();
    }

    @Override
    public int disconnect() {
        sdk.disconnect();
        return 0;
    }

    // Sets the UAV's WiFi name; the UAV also answers through onUavData.
    @Override
    public int setWiFiName(String name) {
        return sdk.setSsid(name);
    }

    // Progress comes through onUavUpdateProgress.
    @Override
    public int startUpdateFw(String path) {
        return sdk.upgrade(path);
    }

    @Override
    public String getErrorText(int index) {
        return "error " + index;
    }

    // Asks the UAV to follow the target at this point of the picture; it answers through onUavEvent.
    @Override
    public boolean startFollow(float x, float y) {
        return sdk.follow(x, y) == 0;
    }

    @Override
    public void stopFollow() {
        sdk.stopFollow();
    }

    @Override
    public boolean setHandFlow(boolean enabled) {
        return sdk.setHandFlow(enabled) == 0;
    }

    @Override
    public int writeBytes(byte[] data) {
        return sdk.send(data);
    }

    @Override
    public int startStream() {
        sdk.startVideo();
        return 0;
    }

    @Override
    public void stopStream() {
        sdk.stopVideo();
    }

    @Override
    public boolean needsRotate() {
        return true;
    }

    @Override
    public boolean isDevBusy() {
        return busy;
    }

    @Override
    public String getWiFiPassword() {
        return sdk.getPassword();
    }

    // Sets the UAV's WiFi password; the UAV answers through onUavData.
    @Override
    public int setWiFiPassword(String password) {
        return sdk.setPassword(password);
    }
}
