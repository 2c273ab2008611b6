package unnamed;

import com.briviLio.lxPro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WiFi camera as a media source, over lxPro. Its events go to the lxPro.Callback given to
 * setCallbacks; the lxPro must be built on a thread with a Looper, which then receives them.
 */
public class FldDevice extends DeviceSource {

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
    public void stopUpdateFw() {
        pro.StopUpdateFw();
    }

    // Connects; the state comes through lxPro.Callback.onCntStateCbk.
    @Override
    public int connect() {
        return pro.Connect(0);
    }

    @Override
    public int disconnect() {
        return pro.DisConnect();
    }

    @Override
    public int setWiFiName(String name) {
        return setWiFi(lxPro.lgWiFi.keyApSsid(), name);
    }

    // Progress comes through lxPro.UpdateFwCbk.
    @Override
    public int startUpdateFw(String path) {
        return pro.StartUpdateFw(path);
    }

    @Override
    public String getErrorText(int index) {
        return lxPro.GetEidInFo(index);
    }

    @Override
    public int writeBytes(byte[] data) {
        return pro.DataForward(data, data.length);
    }

    // Starts the stream; frames come through lxPro.Callback.onStreamCbk.
    @Override
    public int startStream() {
        return pro.StPlay(0);
    }

    @Override
    public void stopStream() {
        pro.StStop();
    }

    @Override
    public int setWiFiPassword(String password) {
        return setWiFi(lxPro.lgWiFi.keyApPwd(), password);
    }
}
