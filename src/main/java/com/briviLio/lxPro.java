/*
 * Wraps a native device library behind one Java object. The constructor gets a native context
 * handle, and nearly every instance method passes that handle to a matching native method:
 * connecting, stream playback, recording, SD-card files, config get and set, and firmware update.
 * Native code reports events by calling the private lg*Cbk methods on its own thread. Most of them
 * post a Message to MyHandler, which later calls the Callback stored in Interface on the Looper
 * thread that built the instance. Static getters fetch config key strings and KIDs from native
 * code and are grouped into nested classes. H264 decoding is static, uses its own handle, and
 * returns frames through H264Handler and mH264DcCbk.
 */
package com.briviLio;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lxPro {
    public static final String TAG = "lxPro";    //LOG 过滤字符串

    /**
     * Set once in the static block. Each path ends in a slash, so a file name can be appended
     * directly.
     */
    public static String LcPicPath;   //本地图片目录
    public static String LcRecPath;   //本地录像目录
    public static String SdPicPath;   //SD 图片下载目录
    public static String SdRecPath;   //SD 录像下载目录
    public static String FwPath;      //固件目录

    static {
        // Both libraries must be loaded before any native method of this class is called;
        // otherwise that call throws UnsatisfiedLinkError. The load happens during class
        // initialization, before any constructor runs.
        System.loadLibrary("lxffmpeg");
        System.loadLibrary("lxPro");
        // Every path hangs off the external-storage root read once at class load, so a later
        // change of that root is not picked up.
        LcPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/LcPic/";
        LcRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/LcRec/";
        SdPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/SdPic/";
        SdRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/SdRec/";
        FwPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/Fw/";
    }

/// <summary>
///   lxPro 类抽象一个设备实例, 设备事件通过 Interface 回调返回
/// </summary>
    public interface Callback {
//  参考GetCfg 函数, kid 参考lxPro 包装类  例如lgSdCarCfg.getKId()
        void onCfgCbk(final lxPro pro, int kid, String JSon);
///  <summary>
/// 录像图片状态回复接口,用于回复录像图片事件
/// </summary>
        void onCaptureCbk(final lxPro pro, final int kind, String Result);

//  设备信息回调
        void onDevInFoCbk(final lxPro pro, final lxPro.lgDevInFo DevInFo);
//  SD 文件列表
        void onFileListCbk(final lxPro pro, final int Scuess, final int offset, final lxPro.lgFileItem[] FileList);
//  硬件信息,参考下文
        void onHwInFoCbk(final lxPro pro, final lxPro.lgHwInFo hwinfo);
//  媒体流
        void onStreamCbk(final lxPro pro, final lxPro.lgFrameInFo pFInfo);
//  连接状态回调
        void onCntStateCbk(final lxPro pro, final int State);
//  下载文件回调
        void onDlStateCbk(final lxPro pro, final int id, final lxPro.lgDlState dlstate);
//  串口数据回调
        void onSrlDataCbk(final lxPro pro, byte[] Buf);
    }

    /**
     * Called from a Runnable posted to H264Handler, so it runs on that handler's Looper thread,
     * never directly on the native decoding thread.
     */
    public interface H264DcCbk {
        void onlxProH264DcCbkCbk(final H264DcInFo info);
    }

    /**
     * Invoked straight from lgUpdateFwCbk without going through MyHandler, so it runs on whatever
     * thread the native code uses for progress.
     */
    public interface UpdateFwCbk {
        //process  百分比
        void onUpdateFwCbk(lxPro pro, int state, float process);
    }

    /**
     * The public tuning fields below are plain values with their defaults; no Java code in this
     * class reads them after construction.
     */
    public String DisCntInFo = null;
    public int CntCycleMs = 500; //定时连接轮询时间 默认500ms
    public int CntTimeMs = 500; //连接一次的时间消耗  默认500ms
    public int RecvOutTms = 4000; //接收等待超时 默认4000
    public int ListCount = 0; //列表最大个数
    public int DecodeType = 0; //视频解码类型
    public int APVolume = 100; //播放音量
    public int ACVolume = 100; //采流音量
    public int AStCapture = 0; //音频流是否获取
    public int AStRecType = 2; //对讲录制类型
    public int AutoPower = 1; //自动调整信号的发送功率
    /**
     * One instance is reused for the life of this object. lgHwInFoCbk re-parses it in place and
     * hands the same reference to onHwInFoCbk, not a copy.
     */
    public final lgHwInFo mHwInFo = new lgHwInFo(); //最近一次收到的硬件信息
    /**
     * Static, so one decoder listener is shared by every lxPro instance and every decoder handle.
     */
    public static H264DcCbk mH264DcCbk = null;    //H264解码后回调接口

    /**
     * Returned by ntvCreate and passed as the first argument of every instance native call.
     * Nothing in Java resets it, including Destroy.
     */
    private long lgCntx = 0;//SDK 实例上下文

    /**
     * Field initializers, including mHandler, run before this body, so the Handler is already
     * bound to the calling thread's Looper when the native context is created from Dir.
     */
    public lxPro(String Dir) {
        lgCntx = ntvCreate(Dir);
    }

    /**
     * Releases the native context. lgCntx keeps its old value afterwards, so later calls still
     * pass that number to native code.
     */
    public int Destroy() {
        return ntvDestroy(lgCntx);
    }

    private native long ntvCreate(String Dir);

    public int DisConnect() {
        return ntvDisConnect(lgCntx);
    }

    private native int ntvDisConnect(long Cntx);


    private native int ntvDestroy(long Cntx);

    /**
     * The array and the byte count go to native code separately, so Size decides how much of data
     * is meant to be forwarded.
     */
    public int DataForward(byte[] data, int Size) {
        return ntvDataForward(lgCntx, data, Size);
    }

    private native int ntvDataForward(long Cntx, byte[] data, int Size); //数据透传


    /**
     * Hands the whole int array to the native context in one call. The result is whatever int the
     * native side returns.
     */
    public int UidsInit(final int[] pUids) {
        return ntvUidsInit(lgCntx, pUids);
    }

    private native int ntvUidsInit(long Cntx, final int[] pUids); //UID 数组数据初始化


    /**
     * The three Connect overloads differ only in parameter types. Java picks the native entry
     * point (by index, by string plus char, or by one string) at compile time.
     */
    public int Connect(int Index) {
        return ntvConnectInt(lgCntx, Index);
    }

    public int Connect(String Add, char Tp) {
        return ntvConnectStr1(lgCntx, Add, Tp);
    }

    public int Connect(String Whith) {
        return ntvConnectStr(lgCntx, Whith);
    }

    private native int ntvConnectInt(long Cntx, int Index);

    private native int ntvConnectStr1(long Cntx, String ipAdd, char Type);

    private native int ntvConnectStr(long Cntx, String With);

    /*****************************************************************************
     获取当前连接状态, 参考 eCntSte* 常量
     ******************************************************************************/
    public int CntState() {
        return ntvCntState(lgCntx);
    }

    private native int ntvCntState(long Cntx);

    /*****************************************************************************
     设置 MID
     ******************************************************************************/
    public int SetMid(int MID) {
        return ntvSetMid(lgCntx, MID);
    }

    private native int ntvSetMid(long Cntx, int MID);

    /*************************************************************************************
     更改视频采集开关标记
     *******************************************************************************************/
    public int setCptEmpty(boolean Empty) {
        // The flag goes to native code unchanged; the returned int is the native result.
        return ntvSetCptEmpty(lgCntx, Empty);
    }

    private native int ntvSetCptEmpty(long Cntx, boolean Empty);

    private native int ntvSetACpt(long Cntx, boolean Empty);

    /**
     * Same pattern as setCptEmpty, but routed to the ntvSetACpt native entry.
     */
    public int setACpt(boolean Empty) {
        return ntvSetACpt(lgCntx, Empty);
    }

    public int DevUid() {
        return ntvDevUid(lgCntx);
    }

    private native int ntvDevUid(long Cntx);

    /*
     设备重置
     ***/
    public int DevReset() {
        return ntvDevReset(lgCntx);
    }

    private native int ntvDevReset(long Cntx);

    /*************************************************************************************
     重新连接
     *******************************************************************************************/
    public int ReConnect() {
        return ntvReConnect(lgCntx);
    }

    private native int ntvReConnect(long Cntx);

    /*************************************************************************************
     设备控制
     *******************************************************************************************/
    public int DevCtlRoot(boolean bDevCtrl) {
        // Passes the boolean to native code; DevCtrlSt and AppCtrlSt read back state through
        // separate native calls.
        return ntvDevCtlRoot(lgCntx, bDevCtrl);
    }

    private native int ntvDevCtlRoot(long Cntx, boolean bDevCtrl);

    /*************************************************************************************
     流播放状态/控制
     *******************************************************************************************/
    public int PlayState() {
        return ntvPlayState(lgCntx);
    }

    private native int ntvPlayState(long Cntx);

    /**
     * Index selects what to play on the native side; StStop, StState and StRecvBps query or end
     * the same native stream state.
     */
    public int StPlay(int Index) {
        return ntvStPlay(lgCntx, Index);
    }

    private native int ntvStPlay(long Cntx, int Index);

    public int StStop() {
        return ntvStStop(lgCntx);
    }

    private native int ntvStStop(long Cntx);

    public int StState() {
        return ntvStState(lgCntx);
    }

    private native int ntvStState(long Cntx);

    public int StRecvBps() {
        return ntvStRecvBps(lgCntx);
    }

    private native int ntvStRecvBps(long Cntx);

    /**
     * The audio and video list counts come from separate native queries and are not cached in
     * Java.
     */
    public int AStListCount() {
        return ntvAStListCount(lgCntx);
    }

    private native int ntvAStListCount(long Cntx);

    public int VStListCount() {
        return ntvVStListCount(lgCntx);
    }

    private native int ntvVStListCount(long Cntx);

    /*****************************************************************************
     命令通用 KEY
     ******************************************************************************/
    public static class lxCmd {
        /**
         * Each key getter forwards to the outer static *2 method, which calls native code.
         * Subclasses such as lgWiFi inherit these static methods, so lgWiFi.keyCmd() resolves to
         * this same code.
         */
        public static String keyCmd() {
            return lxPro.keyCmd2();
        }

        public static String keyKey() {
            return lxPro.keyKey2();
        }

        public static String keyValue() {
            return lxPro.keyValue2();
        }

        public static String keyReturn() {
            return lxPro.keyReturn2();
        }

        public static String keyMsg() {
            return lxPro.keyMsg2();
        }
    }

    private static native String ntvkeyCmd();

    private static native String ntvkeyKey();

    private static native String ntvkeyValue();

    private static native String ntvkeyReturn();

    private static native String ntvkeyMsg();

    /*****************************************************************************
     WiFi 配置
     ******************************************************************************/
    public static class lgWiFi extends lxCmd {
        /**
         * The KID to pass to GetCfg for WiFi settings. The reply arrives in onCfgCbk with that kid
         * in its second argument.
         */
        public static int getKId() {
            return getWiFiCfgId();
        }

        /**
         * Every WiFi key getter returns a native string used as a JSON key in SetCfg payloads and
         * in replies to onCfgCbk.
         */
        public static String keyMode() {
            return keyWiFiMode();
        }

        public static String keyStSsid() {
            return keyWiFiStSsid();
        }

        public static String keyStPwd() {
            return keyWiFiStPwd();
        }

        public static String keyChannel() {
            return keyWiFiChannel();
        }

        public static String keyApSsid() {
            return keyWiFiApSsid();
        }

        public static String keyApPwd() {
            return keyWiFiApPwd();
        }

        public static String keyPower() {
            return keyWiFiPower();
        }
    }


    private static native int ntvWiFiCfgId();

    private static native String ntvkeyWiFiMode();

    private static native String ntvkeyWiFiStSsid();

    private static native String ntvkeyWiFiStPwd();

    private static native String ntvkeyWiFiChannel();

    private static native String ntvkeyWiFiApSsid();

    private static native String ntvkeyWiFiApPwd();

    private static native String ntvkeyWiFiPower();

    /*****************************************************************************
     设置参数,异步
     @param Json 数据k-vlue 可多项
     ******************************************************************************/
    public int SetCfg(String Json) {

        // Only queues the request. A nonzero or negative return is the native status;
        // confirmation, if any, arrives later through the callbacks.
        return ntvSetCfg(lgCntx, Json);
    }

    private native int ntvSetCfg(long Cntx, String Json);

    /*****************************************************************************
     获取参数,异步, 结果由 onCfgCbk 回调
     @param KID 需要获取的数据KID
     ******************************************************************************/
    public int GetCfg(int KID) {

        // The native reply goes through lgCfgCbk, which drops a null JSON string, then through
        // MyHandler as message elgCfg with kid in arg1.
        return ntvGetCfg(lgCntx, KID);
    }

    private native int ntvGetCfg(long Cntx, int KID);

    /*************************************************************************************
     开始录像
     @param Path   绝对路径
     *******************************************************************************************/
    public int RecStart(boolean KeyF, String Path) {
        // KeyF and Path are forwarded unchanged; RecState, RecMode and RecTimes report on the
        // recording started here.
        return ntvRecStart(lgCntx, KeyF, Path);
    }

    private native int ntvRecStart(long Cntx, boolean KeyF, String Path);

    /*************************************************************************************
     关闭当前录像
     *******************************************************************************************/
    public int RecStop() {
        return ntvRecStop(lgCntx);
    }

    private native int ntvRecStop(long Cntx);

    /*************************************************************************************
     拍照
     @param Path   绝对路径
     *******************************************************************************************/
    public int Capture(int Ch, int bSD, String Path) {
        // Capture results come back asynchronously through lgCaptureCbk, with kind as arg1 and
        // Result as obj of message elgCapture.
        return ntvCapture(lgCntx, Ch, bSD, Path);
    }

    private native int ntvCapture(long Cntx, int Ch, int bSD, String Path);

    /**
     * Passes channel, SD flag, the bRgt flag, the target directory and a seconds count to native
     * code in one call.
     */
    public int SlRecStart(int Ch, int bSD, boolean bRgt, String Dir, int Sec) {
        return ntvSlRecStart(lgCntx, Ch, bSD, bRgt, Dir, Sec);
    }

    private native int ntvSlRecStart(long Cntx, int Ch, int bSD, boolean bRgt, String Dir, int Sec);

    /*************************************************************************************
     SD 卡录像
     *******************************************************************************************/
    public int SdRecord(boolean bSD) {
        return ntvSdRecord(lgCntx, bSD);
    }

    private native int ntvSdRecord(long Cntx, boolean bSD);

    /*************************************************************************************
     下载SD 指定文件
     *******************************************************************************************/
    public int SdDlStart(int eType, String Name, String Cover) {
        // Download progress is reported through lgDlStateCbk, which posts each update as message
        // elgDlState; SdDlState and SdDlStop query and end the same download.
        return ntvSdDlStart(lgCntx, eType, Name, Cover);
    }

    private native int ntvSdDlStart(long Cntx, int eType, String Name, String Cover);

    /*************************************************************************************
     是否正在下载
     *******************************************************************************************/
    public boolean SdDlState() {
        return ntvSdDlState(lgCntx);
    }

    private native boolean ntvSdDlState(long Cntx);

    /*************************************************************************************
     停止下载
     *******************************************************************************************/
    public int SdDlStop() {
        return ntvSdDlStop(lgCntx);
    }

    private native int ntvSdDlStop(long Cntx);

    /*************************************************************************************
     删除SD 指定文件
     ******************************************************************************/
    public int SdFileDel(int FType, String Name) {
        // FType and Name are forwarded as-is; the returned int is the native status.
        return ntvSdFileDel(lgCntx, FType, Name);
    }

    private native int ntvSdFileDel(long Cntx, int FType, String Name);

    /*************************************************************************************
     SD 格式化
     ******************************************************************************/
    public int SdFormat() {
        // Forwards directly to native code; no Java-side confirmation or state change happens
        // here.
        return ntvSdFormat(lgCntx);
    }

    private native int ntvSdFormat(long Cntx);


    /*************************************************************************************
     SD 抓拍图片
     ******************************************************************************/
    public int SdCapture(int FType) {
        // Only the file type is passed; any resulting file notice arrives through the callbacks,
        // not through this return value.
        return ntvSdCapture(lgCntx, FType);
    }

    private native int ntvSdCapture(long Cntx, int FType);

    /*************************************************************************************
     SD 文件点播
     ******************************************************************************/
    public int SdVodStart(String Name) {
        // SdVodPause, SdVodSeek and SdVodStop act on the playback started here; Seek passes its
        // position as a long without range checks in Java.
        return ntvSdVodStart(lgCntx, Name);
    }

    private native int ntvSdVodStart(long Cntx, String Name);

    public int SdVodPause(boolean bPause) {
        return ntvSdVodPause(lgCntx, bPause);
    }

    private native int ntvSdVodPause(long Cntx, boolean bPause);

    public int SdVodSeek(long Pos) {
        return ntvSdVodSeek(lgCntx, Pos);
    }

    private native int ntvSdVodSeek(long Cntx, long Pos);

    public int SdVodStop() {
        return ntvSdVodStop(lgCntx);
    }

    private native int ntvSdVodStop(long Cntx);

    /*************************************************************************************
     获取设备当前检测状态
     ******************************************************************************/
    public int DevCtrlSt() {
        // Both control-state getters query native code each time; the booleans of the same name in
        // lgDevInFo are a separate snapshot pushed by native code.
        return ntvDevCtrlSt(lgCntx);
    }

    private native int ntvDevCtrlSt(long Cntx);

    /*************************************************************************************
     获取APP当前检测状态
     ******************************************************************************/
    public int AppCtrlSt() {
        return ntvAppCtrlSt(lgCntx);
    }

    private native int ntvAppCtrlSt(long Cntx);

    /*************************************************************************************
     获取SD 文件列表, 结果由 onFileListCbk 回调
     ******************************************************************************/
    public int GetSdDir(int eType) {
        // lgFileListCbk drops a null array, so the listener is not told when native code reports
        // no list object at all.
        return ntvGetSdDir(lgCntx, eType);
    }

    private native int ntvGetSdDir(long Cntx, int eType);

    /*************************************************************************************
     关闭设备
     ******************************************************************************/
    public int DevShutdown() {
        // Shutdown and reboot are single native calls with no Java-side state change.
        return ntvDevShutdown(lgCntx);
    }

    private native int ntvDevShutdown(long Cntx);

    /*************************************************************************************
     重启设备
     ******************************************************************************/
    public int DevReboot() {
        return ntvDevReboot(lgCntx);
    }

    private native int ntvDevReboot(long Cntx);

/*****************************************************************************
 串口配置
 ******************************************************************************/

    public static class lgSerialPort extends lxCmd {
        /**
         * KID for the serial-port config group, used with GetCfg and compared against the kid in
         * onCfgCbk.
         */
        public static int getKId() {
            return getSerialCfgId();
        }

        public static String keyBaudrate() {
            return keySpBaudrate();
        }

        public static String keyDataBit() {
            return keySpDataBit();
        }

        public static String keyStop() {
            return keySpStop();
        }

        public static String keyParity() {
            return keySpParity();
        }
    }

    private static native int ntvSerialCfgId();

    private static native String ntvkeySpBaudrate();

    private static native String ntvkeySpDataBit();

    private static native String ntvkeySpStop();

    private static native String ntvkeySpParity();

    /*************************************************************************************
     录制 H264 数据
     ******************************************************************************/
    public int RecH264(byte[] Buf, long Pts, int FNum) {
        // Buf, its timestamp and frame number go to the native recorder; RecSpsPps supplies the
        // parameter sets the recorder uses for this stream.
        return ntvRecH264(lgCntx, Buf, Pts, FNum);
    }

    private native int ntvRecH264(long Cntx, byte[] Buf, long Pts, int FNum);

    /*************************************************************************************
     设置录像 SPS/PPS
     ******************************************************************************/
    public int RecSpsPps(byte[] Sps, byte[] Pps) {
        return ntvRecSpsPps(lgCntx, Sps, Pps);
    }

    private native int ntvRecSpsPps(long Cntx, byte[] Sps, byte[] Pps);

    /*************************************************************************************
     录像状态
     *******************************************************************************************/
    public int RecState() {
        return ntvRecState(lgCntx);
    }

    private native int ntvRecState(long Cntx);

    /*************************************************************************************
     录像是手动还是自动
     *******************************************************************************************/
    public int RecMode() {
        // Delegates to ntvRecModel; the name differs from the Java method but the call has no
        // other logic.
        return ntvRecModel(lgCntx);
    }

    private native int ntvRecModel(long Cntx);

    /*************************************************************************************
     视频帧率
     *******************************************************************************************/
    public int VideoPlayFps() {
        return ntvVideoPlayFps(lgCntx);
    }

    private native int ntvVideoPlayFps(long Cntx);

    /*************************************************************************************
     视频接收帧率
     *******************************************************************************************/
    public int VideoRecvFps() {
        return ntvVideoRecvFps(lgCntx);
    }

    private native int ntvVideoRecvFps(long Cntx);

    /*************************************************************************************
     错误帧数
     *******************************************************************************************/
    public int BadFrameCount() {
        return ntvBadFrameCount(lgCntx);
    }

    private native int ntvBadFrameCount(long Cntx);

    /*************************************************************************************
     强制请求I帧
     *******************************************************************************************/
    public int ForceIDRCount() {
        return ntvForceIDRCount(lgCntx);
    }

    private native int ntvForceIDRCount(long Cntx);

    /*************************************************************************************
     持续录像时间
     *******************************************************************************************/
    public long RecTimes() {
        // Returns a long from native code; the unit is whatever the native recorder reports.
        return ntvRecTimes(lgCntx);
    }

    private native long ntvRecTimes(long Cntx);

    //JSON 构建与解析测试
    public void C2JavaByMap() {
        // Builds a four-key JSONObject, serializes it and parses the text back. Each key is read
        // only if has() reports it, so the read of "xdn", which is never put, is skipped.
        JSONObject tt = new JSONObject();
        try {
            tt.put("xxh", "xxh1");
            tt.put("xxg", 123);
            tt.put("xxs", 12.2);
            tt.put("xxn", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = tt.toString();
        JSONObject json = null;
        try {
            // A JSONException during parsing or reading is printed and the method simply returns.
            json = new JSONObject(str);
            if (json.has("xxh")) {
                new StringBuilder().append("xxh:").append(json.getString("xxh"));
            }
            if (json.has("xxg")) {
                new StringBuilder().append("xxg:").append(json.getInt("xxg"));
            }
            if (json.has("xxs")) {
                new StringBuilder().append("xxs:").append(json.getDouble("xxs"));
            }
            if (json.has("xxn")) {
                new StringBuilder().append("xxn:").append(json.getString("xxn"));
            }
            if (json.has("xdn")) {
                new StringBuilder().append("xdn:").append(json.getString("xdn"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by native code and delivered through lgDevInFoCbk, which drops null, then
     * onDevInFoCbk.
     */
    public static class lgDevInFo {
        public long SdCap;                  //SD 容量
        public long SdUse;                  //已经使用的容量
        public int RecSubTms;
        public boolean IsOnline;            //是否在线
        public boolean IsFull;              //内存是否满
        public boolean IsCover;             //内存是否覆盖
        public boolean DevCtrlSt;
        public boolean AppCtrlSt;
        public int WiFiLevel;

        @NonNull
        @Override
        public String toString() {
            // Booleans are printed as 1 or 0 because the format uses %d; SdCap and SdUse appear
            // together as (SdCap/SdUse).
            return String.format(Locale.ENGLISH, "logDevInFo: SdCap:(%d/%d)  RecSubTms:%d  IsOnline:%d " +
                            "IsFull:%d IsCover:%d DevCtrlSt:%d AppCtrlSt:%d WiFiLevel:%d",
                    SdCap, SdUse, RecSubTms, IsOnline ? 1 : 0, IsFull ? 1 : 0, IsCover ? 1 : 0,
                    DevCtrlSt ? 1 : 0, AppCtrlSt ? 1 : 0, WiFiLevel);
        }
    }

    /**
     * Unlike the other key groups it does not extend lxCmd, so the generic keyCmd/keyKey getters
     * are not reachable through this class name.
     */
    public static class lgDevCbk {

        public static int getKId() {
            return getDevCbkId();
        }

        public static String keyDevCbkPic() {
            return keyDevCbkPic2();
        }

        public static String keyDevCbkRec() {
            return keyDevCbkRec2();
        }
    }

    private static native int ntvDevCbkId();

    private static native String ntvkeyDevCbkPic();

    private static native String ntvkeyDevCbkRec();

    /*****************************************************************************
     流参数配置
     ******************************************************************************/
    public static class lgStrSet extends lxCmd {
        /**
         * KID for the stream settings group; the key getters below name the JSON fields inside
         * that group.
         */
        public static int getKId() {
            return getStCfgId();
        }

        public static String keyBps() {
            return keyStBps();
        }

        public static String keyBrightness() {
            return keyStBrightness();
        }

        public static String keyContrasts() {
            return keyStContrasts();
        }

        public static String keyCurRltIdx() {
            return keyStCurRltIdx();
        }

        public static String keyFps() {
            return keyStFps();
        }

        public static String keyGop() {
            return keyStGop();
        }

        public static String keyMirror() {
            return keyStMirror();
        }

        public static String keySaturation() {
            return keyStSaturation();
        }

        public static String keySharpness() {
            return keyStSharpness();
        }
    }

    /*****************************************************************************
     SD 卡配置
     ******************************************************************************/
    public static class lgSdCarCfg extends lxCmd {
        /**
         * KID for the SD-card settings group, used the same way as the other getKId methods with
         * GetCfg and SetCfg.
         */
        public static int getKId() {
            return getSdCarCfgId();
        }

        public static String keyFCover() {
            return keySdFCover();
        }

        public static String keyImgFmt() {
            return keySdImgFmt();
        }

        public static String keyRecFmt() {
            return keySdRecFmt();
        }

        public static String keyRecTime() {
            return keySdRecTime();
        }
    }

    /**
     * Parsed copy of the hardware-info JSON. init clears every public field, then fills whatever
     * the JSON holds; the private key constants must match the JSON field names exactly.
     */
    public static class lgHwInFo {
        private static final String eKeydevver = "devver";
        private static final String eKeyboardtype = "boardtype";
        private static final String eKeyudpsize = "udpsize";
        private static final String eKeytcpsize = "tcpsize";
        private static final String eKeysupport = "support";
        private static final String eKeyresolution1 = "resolution1";
        private static final String eKeyinterpolation = "interpolation";

        private static final String eKeysupportkey = "key";
        private static final String eKeysupportvalue = "value";

        public String devver; //设备版本
        public String boardtype;             //设备类型
        public int udpsize;                //UDP 单包尺寸
        public int tcpsize;                    //TCP 单包尺寸
        /**
         * Built from the "support" array of {key, value} objects. Entries without a key or with an
         * empty key are skipped, and a missing value becomes 0.
         */
        public final Map<String, Integer> support = new HashMap<>();     //设备支持功能,其中key，Value对应
        public final List<Point> resolution1 = new ArrayList<>();        //支持的分辨率
        /**
         * Holds the single WxH pair from "interpolation", or null when that key is absent or not
         * in WxH form.
         */
        public Point interpolation;                //null 表示不支持

        /**
         * Raw JSON last passed to init, kept even when parsing fails, and returned by toString.
         */
        private String srcStr;

        /**
         * Returns a Point only when str splits on slipt into exactly two int parts. With slipt
         * "x": "1280x720" gives (1280,720); "1280x720x1" gives null (three parts); "1280x" gives
         * null because split drops the trailing empty part; "abcx720" gives null through the
         * caught NumberFormatException.
         */
        private Point getXY(String str, String slipt) {
            if (str == null || TextUtils.isEmpty(str))
                return null;
            // String.split takes a regular expression. "x" has no special meaning there, so it
            // splits on each literal x.
            String[] tmp = str.split(slipt);
            if (tmp.length != 2)
                return null;
            try {
                int x = Integer.parseInt(tmp[0]);
                int y = Integer.parseInt(tmp[1]);
                return new Point(x, y);
            } catch (Exception ignored) {

            }
            return null;
        }

        /**
         * Clears every public field and both collections in place; the collections are final, so
         * they are cleared rather than replaced. devverint is not touched here.
         */
        private void reset() {
            devver = null;
            boardtype = null;
            udpsize = 0;
            tcpsize = 0;
            support.clear();
            resolution1.clear();
            interpolation = null;
        }

        //devver 主版本号在高8位, 次版本号在低8位
        private int devverint = 0;

        /**
         * 是否支持WiFi设置
         */
        public boolean bSupWiFiCfig() {
            // devverint packs major<<8 | minor, so the test passes for any major of 1 or more, or
            // for major 0 with minor 3 or more. "0.3" gives 3 (true), "0.2" gives 2 (false), "1.0"
            // gives 256 (true).
            return devverint >= 3;
        }

        public void init(String json) {
            // Stored before reset and before the empty check, so toString returns exactly the
            // string given, even an empty or unparsable one.
            this.srcStr = json;
            reset();
            // Returns early on null or empty input, leaving the fields just cleared by reset and
            // devverint unchanged.
            if (json == null || TextUtils.isEmpty(json))
                return;
            try {
                // Fields are filled in order inside one try. A failure part-way keeps the values
                // set before it and leaves the rest at their reset defaults; for example, a
                // non-integer udpsize keeps devver and boardtype, but support and resolution1 stay
                // empty.
                JSONObject jsobj = new JSONObject(json);

                // Absent keys fall back to null or 0. A present key of the wrong type throws, and
                // the catch at the end ends parsing.
                devver = jsobj.has(eKeydevver) ? jsobj.getString(eKeydevver) : null;
                boardtype = jsobj.has(eKeyboardtype) ? jsobj.getString(eKeyboardtype) : null;

                udpsize = jsobj.has(eKeyudpsize) ? jsobj.getInt(eKeyudpsize) : 0;
                tcpsize = jsobj.has(eKeytcpsize) ? jsobj.getInt(eKeytcpsize) : 0;

                JSONArray jsarray = jsobj.has(eKeysupport) ? jsobj.getJSONArray(eKeysupport) : null;
                if (jsarray != null) {
                    for (int k = 0; k < jsarray.length(); k++) {
                        JSONObject val = jsarray.getJSONObject(k);
                        String key = val.has(lgHwInFo.eKeysupportkey) ? val.getString(lgHwInFo.eKeysupportkey) : null;
                        Integer ts = val.has(lgHwInFo.eKeysupportvalue) ? val.getInt(lgHwInFo.eKeysupportvalue) : 0;
                        if (key == null || TextUtils.isEmpty(key))
                            continue;
                        // HashMap.put replaces an earlier value, so a key repeated in the array
                        // keeps the value from its last occurrence.
                        support.put(key, ts);
                    }
                }
                // Starts at 0, so a missing, short or non-numeric devver ends with devverint 0.
                int vertmp = 0;
                if (!TextUtils.isEmpty(devver)) {
                    // The dot is escaped because split takes a regex and a bare "." would match
                    // every character. Only the first two parts are used: "2.5.1" gives
                    // ["2","5","1"].
                    String[] vers = devver.split("\\.");
                    if (vers.length >= 2) {
                        try {
                            int i1 = Integer.parseInt(vers[0]);
                            int i2 = Integer.parseInt(vers[1]);
                            // Each part is masked to 8 bits before packing. "2.5" gives (2<<8)|5 =
                            // 0x0205 = 517; "300.1" keeps 300&0xFF = 44, giving (44<<8)|1.
                            vertmp = ((i1 & 0xFF) << 8) | (i2 & 0xFF);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Assigned only once parsing reaches this point, so an exception in an earlier
                // step leaves devverint with its previous value.
                devverint = vertmp;
                jsarray = jsobj.has(eKeyresolution1) ? jsobj.getJSONArray(eKeyresolution1) : null;
                if (jsarray != null) {
                    // Each array entry must be a "WxH" string; entries that getXY rejects are
                    // dropped silently, so resolution1 can be shorter than the JSON array.
                    for (int k = 0; k < jsarray.length(); k++) {
                        String val = jsarray.getString(k);
                        Point ot = getXY(val, "x");
                        if (ot != null) {
                            resolution1.add(ot);
                        }
                    }
                }
                interpolation = (jsobj.has(eKeyinterpolation)) ? getXY(jsobj.getString(eKeyinterpolation), "x") : null;
            } catch (Exception ignored) {
            }
        }

        public void printf() {
            new StringBuilder().append("devver       :").append(devver).append(" ")
                    .append(String.format(Locale.ENGLISH, "(0x%08x)", devverint));
            new StringBuilder().append("boardtype    :").append(boardtype);
            new StringBuilder().append("udpsize      :").append(udpsize);
            new StringBuilder().append("tcpsize      :").append(tcpsize);
            new StringBuilder().append("support      :").append(support.size());
            for (Map.Entry<String, Integer> entry : support.entrySet()) {
                new StringBuilder().append("        entry:").append(entry.getKey()).append(" : ").append(entry.getValue());
            }
            new StringBuilder().append("resolution1  :").append(resolution1.size());
            for (Point point : resolution1) {
                new StringBuilder().append("        entry:").append(point.toString());
            }
            new StringBuilder().append("interpolation:").append(interpolation != null ? interpolation.toString() : "null");
        }


        @NonNull
        @Override
        public String toString() {
            // Returns the raw JSON saved by init, not a rebuilt string, so it shows fields that
            // were ignored or failed to parse.
            return srcStr;
        }

        public lgHwInFo() {

        }

        /**
         * Same as creating an empty instance and calling init(json).
         */
        public lgHwInFo(String json) {
            init(json);
        }
    }


    /*****************************************************************************
     开始更新Fw
     ******************************************************************************/
    public int StartUpdateFw(String Native2FwPath) {
        // Progress is not delivered through MyHandler; native code calls lgUpdateFwCbk, which
        // calls mUpdateFwCbk directly on the native thread.
        return ntvStartUpdateFw(lgCntx, Native2FwPath);
    }
    private native int ntvStartUpdateFw(long Cntx, String Native2FwPath);

    /*****************************************************************************
     结束更新Fw
     ******************************************************************************/
    public void StopUpdateFw() {
        // No return value; the outcome, if reported, arrives through the same firmware callback.
        ntvStopUpdateFw(lgCntx);
    }
    private native void ntvStopUpdateFw(long Cntx);

    /*****************************************************************************
     下载文件状态
     ******************************************************************************/
    public static class lgDlState {
        /**
         * Filled by native code and passed as-is to onDlStateCbk; Receive over Size gives the
         * progress of one file.
         */
        public String Name;
        public long Receive;
        public long Size;
        public int FType;
        public int PkgType;

        @NonNull
        @Override
        public String toString() {
            // The name is left-aligned in 15 columns and the counts take 8 columns each. Name
            // "a.mp4" with 1024 of 4096 bytes prints "文件:a.mp4" followed by the padding and then
            // 大小:    1024/4096.
            return String.format(Locale.ENGLISH,
                    "文件:%-15s 大小:%8d/%-8d  FileType:%d  PkgType:%d", Name, Receive, Size, FType, PkgType);
        }
    }


    /*****************************************************************************
     下载文件列表item
     ******************************************************************************/
    public static class lgFileItem {
        /**
         * One entry of the SD list delivered by onFileListCbk; FType uses the same type codes as
         * GetSdDir and SdFileDel.
         */
        public int FType;
        public long Size;
        public String Name;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,
                    "lgFileItem: FType:%-2d  Size:%-5d Name:%s", FType, Size, Name);
        }
    }

    /**
     * Created by native code for each frame and passed through lgStreamCbk to onStreamCbk.
     * FrameBuf may be null, which toString reports as length 0.
     */
    public static class lgFrameInFo {
        public int W;                //视频宽
        public int H;               //视频高
        public int StType;          //音视频流ID
        public int FrameType;       //帧类型
        public byte[] FrameBuf;      //数据缓冲区
        public long Pts; //PTS 时间戳

        public int FrameNum; //帧序号
        public int FrameRate; //帧率
        public int UserId;
        public int RecTimes;
        public long DisplayMs;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "lxFrameInFo: WxH=%dx%d  StType:%d  FrameType:%d   fLength:%d  Pts:%d",
                    W, H, StType, FrameType, FrameBuf == null ? 0 : FrameBuf.length, Pts);
        }
    }

    /**
     * Overwritten by every lgStreamCbk call before its null check, so a null frame from native
     * code clears it. It is written from the native callback thread.
     */
    public lgFrameInFo curFrameInFo = null;

    /**
     * Immutable in practice only by convention: the fields are public and non-final. One is built
     * per decoded frame in onDecodeH264Cbk.
     */
    public static class H264DcInFo {
        public int state = 0;
        public long h264dc = 0;
        public byte[] yuv = null;
        public int w = 0;
        public int h = 0;
        public long pts = 0;
        public long FrameNum;
        public int channel = 0;

        public H264DcInFo(int state, long h264dc, byte[] yuv, int w, int h, long pts, long frameNum, int channel) {
            this.state = state;
            this.h264dc = h264dc;
            this.yuv = yuv;
            this.w = w;
            this.h = h;
            this.pts = pts;
            this.FrameNum = frameNum;
            this.channel = channel;
        }

        @Override
        public String toString() {
            // Prints the yuv length under the label h264, and 0 when yuv is null.
            return String.format(Locale.ENGLISH, "state:%d  h264dc:%d, h264:%d, pts:%6d, FrameNum:%6d, channel:%d",
                    state, h264dc, yuv != null ? yuv.length : 0, pts, FrameNum, channel);
        }
    }

    native public String ntvVersion();

    native public String ntvBuildDate();

    native public String ntvUserMsg();

    public static String GetEidInFo(int Eid) {
        // Formats Eid as eight hex digits, then a colon, then the native text. 0x1234 gives
        // "0x00001234:…", and -1 gives "0xffffffff:…" because %x prints an int's two's-complement
        // bits.
        return String.format(Locale.ENGLISH, "0x%08x:%s", Eid, ntvGetEidInFo(Eid));
    }

    private static native String ntvGetEidInFo(int Eid);

    public static native long SystemTimeMs();

    /**
     * Wall-clock time of the previous lgDlStateCbk call, used only to compute the gap between
     * consecutive download updates.
     */
    private long times = 0;

    /*******************************************************************************************************************
     *   native 层回调, 通过 mHandler 转到主线程
     */
    private void lgCaptureCbk(int kind, String Result) {
        // A what value with no matching case is dropped in handleMessage.
        mHandler.lxSendMessage(MyHandler.elgCapture, kind, 0, Result, null);
    }

    /**
     * Called by native code for replies to GetCfg; runs on the native thread, and the listener
     * sees the reply only after MyHandler dispatches it.
     */
    private void lgCfgCbk(int kid, String JSon) {
        // A null reply is dropped here, so onCfgCbk never receives a null JSON string.
        if (JSon == null) {
            return;
        }
        // Only kid 0 is inspected here. Its serial-port fields are read with getInt, and a
        // non-integer value throws a JSONException that is printed. The message is still posted
        // below in every case.
        if (kid == 0) {
            try {
                JSONObject json = new JSONObject(JSon);
                if (json.has(lgSerialPort.keyBaudrate())) {
                    new StringBuilder().append(lgSerialPort.keyBaudrate()).append(":")
                            .append(json.getInt(lgSerialPort.keyBaudrate()));
                }
                if (json.has(lgSerialPort.keyDataBit())) {
                    new StringBuilder().append(lgSerialPort.keyDataBit()).append(":")
                            .append(json.getInt(lgSerialPort.keyDataBit()));
                }
                if (json.has(lgSerialPort.keyStop())) {
                    new StringBuilder().append(lgSerialPort.keyStop()).append(":")
                            .append(json.getInt(lgSerialPort.keyStop()));
                }
                if (json.has(lgSerialPort.keyParity())) {
                    new StringBuilder().append(lgSerialPort.keyParity()).append(":")
                            .append(json.getInt(lgSerialPort.keyParity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // kid goes in arg1 and the JSON text in obj, matching the cast in the elgCfg case of
        // handleMessage.
        mHandler.lxSendMessage(MyHandler.elgCfg, kid, 0, JSon, null);
    }

    /**
     * The state int travels in arg1 with no obj; handleMessage passes it to onCntStateCbk
     * unchanged.
     */
    private void lgCntStateCbk(int State) {
        mHandler.lxSendMessage(MyHandler.elgCntState, State, 0, null, null);
    }

    private void lgDevInFoCbk(lgDevInFo DevInFo) {
        // A null info object from native code is dropped and produces no callback.
        if (DevInFo == null) {
            return;
        }
        mHandler.lxSendMessage(MyHandler.elgDevInFo, 0, 0, DevInFo, null);
    }

    private void lgDlStateCbk(int id, lgDlState dlstate) {
        // id 0 prints as "0"; any other id prints as eight hex digits, for example 0x10 gives
        // "0x00000010".
        String state = id == 0 ? "0" : String.format(Locale.ENGLISH, "0x%08x", id);
        long now = System.currentTimeMillis();
        // On the first call times is 0, so it is set to now and the computed gap is 0 instead of
        // the whole epoch time.
        if (times == 0) {
            times = now;
        }
        String.format(Locale.ENGLISH, "lgDlStateCbk: State:%s  %s   dt:%d", state,
                dlstate == null ? "null" : dlstate.toString(), now - times);
        // Updated after the gap is computed, so the next call measures from this one.
        times = now;
        mHandler.lxSendMessage(MyHandler.elgDlState, id, 0, dlstate, null);
    }

    /**
     * Scuess and offset travel in arg1 and arg2, and the array by reference in obj; a null array
     * produces no callback.
     */
    private void lgFileListCbk(int Scuess, int offset, lgFileItem[] FileList) {
        if (FileList == null) {
            return;
        }
        for (lgFileItem item : FileList) {
            new StringBuilder().append("lgFileListCbk:").append(item == null ? "NULL" : item.toString());
        }
        mHandler.lxSendMessage(MyHandler.elgFileList, Scuess, offset, FileList, null);
    }

    private void lgHwInFoCbk(String json) {
        if (json == null) {
            return;
        }
        // Re-parses into the shared mHwInFo rather than a new object, so every message for this
        // event carries the same reference.
        mHwInFo.init(json);
        mHwInFo.printf();
        mHwInFo.printf();
        // The listener receives mHwInFo itself; its fields are those of the most recent init that
        // ran before the listener reads them.
        mHandler.lxSendMessage(MyHandler.elgHwInFo, 0, 0, mHwInFo, null);
    }

    private void lgSrlDataCbk(byte[] Buf) {
        // A null buffer is dropped; an empty array still goes through and reaches onSrlDataCbk.
        if (Buf == null) {
            return;
        }
        String hex = "";
        for (int k = 0; k < Buf.length; k++) {
            // Masking with 0xff prints negative bytes as two hex digits: byte -1 becomes "ff ",
            // and {0x0A, -1} builds "0a ff ".
            hex = hex + String.format(Locale.ENGLISH, "%02x ", Buf[k] & 0xff);
        }
        String.format(Locale.ENGLISH, "lgSrlDataCbk: [%d] %s", Buf.length, hex);
        // The bytes travel as obj, not through the buf argument, so onSrlDataCbk gets the same
        // array object that native code passed.
        mHandler.lxSendMessage(MyHandler.elgSrlData, 0, 0, Buf, null);
    }

    private void lgStreamCbk(lgFrameInFo pFInfo) {
        // Stored before the null check, so curFrameInFo always mirrors the latest native call,
        // null included.
        this.curFrameInFo = pFInfo;
        if (pFInfo == null) {
            return;
        }
        mHandler.lxSendMessage(MyHandler.elgStream, 0, 0, pFInfo, null);
    }

    private void lgUpdateFwCbk(int state, float process) {
        // Copies the field into a local so that clearing mUpdateFwCbk from another thread between
        // the check and the call cannot cause a NullPointerException.
        UpdateFwCbk cbk = this.mUpdateFwCbk;
        if (cbk != null) {
            cbk.onUpdateFwCbk(this, state, process);
        }
    }

    /**
     * Moves native events onto the Looper thread of the thread that constructed lxPro.
     * handleMessage looks up the owner and its current Interface only at dispatch time.
     */
    public static class MyHandler extends Handler {
        private static final String BundleBufKey = "lxBuf[]";             //Bundle 缓冲区Key

        /**
         * The what codes are 10 to 18 and must stay distinct, since the switch in handleMessage
         * picks the callback and the obj cast by this value alone.
         */
        private static final int elgCfg = 12;
        private static final int elgStream = 11;
        private static final int elgCntState = 10;
        private static final int elgDevInFo = 13;
        private static final int elgFileList = 14;
        private static final int elgDlState = 15;
        private static final int elgHwInFo = 16;
        private static final int elgSrlData = 17;
        private static final int elgCapture = 18;

        /**
         * A weak reference, so queued messages do not keep the lxPro alive; once it is collected,
         * handleMessage drops its messages.
         */
        private WeakReference<lxPro> mPro = null;

        /**
         * Private, so only lxPro creates it, one per instance through the mHandler field.
         */
        private MyHandler(lxPro h) {
            mPro = new WeakReference<>(h);
        }

        /**
         * Packs what, both args and obj into a new Message and queues it with sendMessage, so
         * delivery happens later, in queue order, on this handler's Looper thread.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (buf != null && buf.length > 0) {
                Bundle bun = new Bundle();
                bun.putByteArray(BundleBufKey, buf);
                msg.setData(bun);
            }
            msg.setData(new Bundle());
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without dispatch if the owning lxPro has been garbage-collected.
            lxPro thiz = mPro.get();
            if (thiz == null || msg == null)
                return;
            int what = msg.what;
            Bundle bun = msg.getData();
            if (bun != null) {
                bun.getByteArray(BundleBufKey);
            }
            lxPro.Callback tmp = null;
            // Each case reads thiz.Interface at dispatch time, so a listener set or cleared after
            // posting takes effect, and a null Interface drops the event. Each cast must match the
            // obj type its lg*Cbk posted.
            switch (what) {
                case elgCfg:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onCfgCbk(thiz, msg.arg1, (String) msg.obj);
                    break;
                case elgStream:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onStreamCbk(thiz, (lgFrameInFo) msg.obj);
                    break;
                case elgCntState:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onCntStateCbk(thiz, msg.arg1);
                    break;
                case elgDevInFo:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onDevInFoCbk(thiz, (lgDevInFo) msg.obj);
                    break;
                case elgFileList:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onFileListCbk(thiz, msg.arg1, msg.arg2, (lgFileItem[]) msg.obj);
                    break;
                case elgDlState:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onDlStateCbk(thiz, msg.arg1, (lgDlState) msg.obj);
                    break;
                case elgHwInFo:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onHwInFoCbk(thiz, (lgHwInFo) msg.obj);
                    break;
                case elgSrlData:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onSrlDataCbk(thiz, (byte[]) msg.obj);
                    break;
                case elgCapture:
                    tmp = thiz.Interface;
                    if (tmp != null)
                        tmp.onCaptureCbk(thiz, msg.arg1, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Initialized before the constructor body runs. The no-argument Handler constructor binds to
     * the constructing thread's Looper and throws if that thread has none.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /*******************************************************************************************************************
     *   KEY 与 KID 接口
     */

    public static String keyCmd2() {
        // Each outer static getter from here on returns the native value unchanged; the nested key
        // classes call these rather than the native methods.
        return ntvkeyCmd();
    }

    public static String keyKey2() {
        return ntvkeyKey();
    }

    public static String keyValue2() {
        return ntvkeyValue();
    }

    public static String keyReturn2() {
        return ntvkeyReturn();
    }

    public static String keyMsg2() {
        return ntvkeyMsg();
    }

    public static String keyWiFiMode() {
        return ntvkeyWiFiMode();
    }

    public static String keyWiFiStSsid() {
        return ntvkeyWiFiStSsid();
    }

    public static String keyWiFiStPwd() {
        return ntvkeyWiFiStPwd();
    }

    public static String keyWiFiChannel() {
        return ntvkeyWiFiChannel();
    }

    public static String keyWiFiApSsid() {
        return ntvkeyWiFiApSsid();
    }

    public static String keyWiFiApPwd() {
        return ntvkeyWiFiApPwd();
    }

    public static String keyWiFiPower() {
        return ntvkeyWiFiPower();
    }

    /**
     * Called through lgWiFi.getKId; the value is fetched from native code on every call, not
     * cached.
     */
    public static int getWiFiCfgId() {
        return ntvWiFiCfgId();
    }


    public static String keySpBaudrate() {
        return ntvkeySpBaudrate();
    }

    public static String keySpDataBit() {
        return ntvkeySpDataBit();
    }

    public static String keySpParity() {
        return ntvkeySpParity();
    }

    public static String keySpStop() {
        return ntvkeySpStop();
    }

    /**
     * Called through lgSerialPort.getKId; it is the kid to match against onCfgCbk for serial
     * settings.
     */
    public static int getSerialCfgId() {
        return ntvSerialCfgId();
    }

    public static String keyDevCbkPic2() {
        return ntvkeyDevCbkPic();
    }

    public static String keyDevCbkRec2() {
        return ntvkeyDevCbkRec();
    }

    /**
     * Reached through lgDevCbk.getKId; the pic and rec keys name fields of that group's JSON.
     */
    public static int getDevCbkId() {
        return ntvDevCbkId();
    }

    public static String keyStGop() {
        return ntvkeyStGop();
    }

    public static String keyStFps() {
        return ntvkeyStFps();
    }

    public static String keyStBps() {
        return ntvkeyStBps();
    }

    public static String keyStMirror() {
        return ntvkeyStMirror();
    }

    public static String keyStSharpness() {
        return ntvkeyStSharpness();
    }

    public static String keyStCurRltIdx() {
        return ntvkeyStCurRltIdx();
    }

    public static String keyStBrightness() {
        return ntvkeyStBrightness();
    }

    public static String keyStContrasts() {
        return ntvkeyStContrasts();
    }

    public static String keyStSaturation() {
        return ntvkeyStSaturation();
    }

    /**
     * Reached through lgStrSet.getKId; the nine keySt* getters above name that group's fields.
     */
    public static int getStCfgId() {
        return ntvStCfgId();
    }

    public static String keySdFCover() {
        return ntvkeySdFCover();
    }

    public static String keySdImgFmt() {
        return ntvkeySdImgFmt();
    }

    public static String keySdRecTime() {
        return ntvkeySdRecTime();
    }

    public static String keySdRecFmt() {
        return ntvkeySdRecFmt();
    }

    /**
     * Reached through lgSdCarCfg.getKId together with the four keySd* getters above.
     */
    public static int getSdCarCfgId() {
        return ntvSdCarCfgId();
    }

    private native static int ntvSdCarCfgId();

    private native static String ntvkeySdRecFmt();

    private native static String ntvkeySdFCover();

    private native static String ntvkeySdImgFmt();

    private native static String ntvkeySdRecTime();

    private native static String ntvkeyStGop();

    private native static String ntvkeyStFps();

    private native static String ntvkeyStBps();

    private native static String ntvkeyStMirror();

    private native static String ntvkeyStSharpness();

    private native static String ntvkeyStCurRltIdx();

    private native static String ntvkeyStBrightness();

    private native static String ntvkeyStContrasts();

    private native static String ntvkeyStSaturation();

    private native static int ntvStCfgId();

    private static native long ntvCreateH264Dc();

    /**
     * The returned handle is independent of any lxPro context. Pass it to DecodeH264 and finally
     * to DestroyH264Dc.
     */
    public static long CreateH264Dc() {
        return ntvCreateH264Dc();
    }

    //解码, 结果由 mH264DcCbk 回调
    public static int DecodeH264(long h264dc, byte[] data, long pts, long FrameNum, int channel) {
        // The return value is only the native status; decoded pictures arrive later through
        // onDecodeH264Cbk and then mH264DcCbk.
        return ntvDecodeH264(h264dc, data, pts, FrameNum, channel);
    }

    private static native int ntvDecodeH264(long handle, byte[] tBuf, long pts, long FrameNum, int channel);

    /**
     * Forwards the handle to native code; Java keeps no record of it, so the caller must not reuse
     * it afterwards.
     */
    public static void DestroyH264Dc(long h264dc) {
        ntvDestroyH264Dc(h264dc);
    }

    private static native void ntvDestroyH264Dc(long handle);

    /**
     * Created during class initialization, so it binds to the Looper of whichever thread first
     * touches lxPro, and every decoder result is delivered on that thread.
     */
    private static Handler H264Handler = new Handler();

    //native 解码回调, 转到 H264Handler 线程
    private static void onDecodeH264Cbk(int state, long h264dc, byte[] yuv, int w, int h, long pts, long FrameNum, int channel) {
        // Results with a negative state, a zero handle, no yuv buffer, or a zero or negative size
        // are dropped, so the listener only sees frames with a buffer and positive dimensions.
        if (state >= 0 && h264dc != 0 && yuv != null && w > 0 && h > 0) {
            // Final so the anonymous Runnable can capture it; the yuv array is stored by
            // reference, not copied.
            final H264DcInFo dcInfo = new H264DcInFo(state, h264dc, yuv, w, h, pts, FrameNum, channel);
            H264Handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read when the Runnable runs, not when it is posted, so a listener cleared in
                    // between receives nothing.
                    H264DcCbk cbk = mH264DcCbk;
                    if (cbk != null) {
                        cbk.onlxProH264DcCbkCbk(dcInfo);
                    }
                }
            });
        }
    }

    /**********************************************************************************************************************
     *      连接状态
     *********************************************************************************************************************/

    public static final int eCntSteCntDis = 0;      //未连接
    /**
     * The states run 0 to 5 in connect-then-check order; CntState and onCntStateCbk report these
     * values.
     */
    public static final int eCntSteCntIng = 1;      //连接中
    public static final int eCntSteCntEd = 2;      //连接完成
    public static final int eCntSteCekIng = 3;      //检测中
    public static final int eCntSteCekErr = 4;      //检测错误
    public static final int eCntSteCekEd = 5;      //检测完成

    /**
     * Read by MyHandler at dispatch time on the handler thread; null means events are dropped.
     */
    public Callback        Interface     = null;               //回调接口对象

    /**
     * Called directly from the native thread in lgUpdateFwCbk, not through MyHandler.
     */
    public UpdateFwCbk     mUpdateFwCbk  = null;               //Fw 更新回调
}
