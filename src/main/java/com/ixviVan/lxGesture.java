/*
 * Wraps a native hand-gesture detector that runs two model pairs, "pnet" and "rnet". The
 * constructor starts a background thread that copies the four model files from the app's assets
 * into external files storage. That thread then creates the native engine through initEngine and
 * onCreate, passing the file paths and a key read from the manifest meta-data. The resulting
 * handle in lxCntx is passed to every later native call: both Detect overloads, setThreshold and
 * Destroy. Results come back as lists of lxBox.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture {
    public static final String TAG = "lxGesture";
    /**
     * Native engine handle returned by ntvCreate. It stays 0 until the background thread in the
     * constructor finishes, and it is set back to 0 by Destroy.
     */
    private long lxCntx = 0;
    public Context mCntx;


    /**
     * These hold the last values passed to setThreshold. The Java side starts them at 0.99 and
     * 0.90.
     */
    public float mThresholdV1 = 0.99f;
    public float mThresholdV2 = 0.90f;


    public float Scalar = 4.0f;
    public boolean IsMarks=false;

    static {
        // The static block runs once, when the class is first loaded. It loads the OpenCV library
        // before the detector's own native library.
        System.loadLibrary("opencv_java4");
        System.loadLibrary("lxGesture");
    }


    public lxGesture(@NonNull Context _Cntx) {
        mCntx = _Cntx;

        // Copy the model files out of the assets on a background thread, then create the native engine
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The order matters: indices 0 to 3 become the pnet model, pnet parm, rnet model
                // and rnet parm arguments of initEngine.
                String[] mtfs = new String[4];
                mtfs[0] = "pnet.model";
                mtfs[1] = "pnet.parm";
                mtfs[2] = "rnet.model";
                mtfs[3] = "rnet.parm";
                String []mbufs=new String[4];
                File extDir = mCntx.getExternalFilesDir(null);
                // Without external storage the thread ends here, the engine is never created and
                // lxCntx stays 0.
                if(null==extDir){
                    return;
                }
                for (int i = 0; i < mtfs.length; i++) {
                    String cfileName = mtfs[i];
                    // Each asset lands at <external files dir>/<asset name>, for example
                    // <dir>/pnet.model.
                    mbufs[i]=extDir.getAbsolutePath();
                    mbufs[i]+="/"+cfileName;
                    copyAssetsFile(mCntx, cfileName, mbufs[i]);
                }
                initEngine(lxGesture.this, mCntx, mbufs[0], mbufs[1], mbufs[2], mbufs[3]);
            }
        }).start();

    }

    /**
     * Forwards to the private onCreate, which does the native creation on the calling thread.
     */
    public static void initEngine(lxGesture gesture, Context _Cntx,String pmodelName, String pparmName,String rmodelName, String rparmName) {
        gesture.onCreate(_Cntx,pmodelName, pparmName,rmodelName,rparmName);
    }



    /**
     * Reads a string from the app's <meta-data> entries in the manifest. API 33 and later need the
     * ApplicationInfoFlags overload of getApplicationInfo; older levels take the int flag. A
     * missing key gives null from getString. Any exception, including metaData being null when the
     * manifest declares none, is printed and also yields null.
     */
    public static String getInfo(Context ctx, String key) {
        try {
            PackageManager ps = ctx.getPackageManager();
            ApplicationInfo ai;
            if (Build.VERSION.SDK_INT >= 33) {
                ai = ps.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA)
                );
            } else {
                ai = ps.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA
                );
            }

            return ai.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onCreate(Context _Cntx,String pmodelName, String pparmName,String rmodelName, String rparmName) {
        // The meta-data value, possibly null, is handed to the native constructor together with
        // the four model paths.
        String msig = getInfo(_Cntx, "LXLIB_SIGKEY");
        this.lxCntx = ntvCreate(pmodelName, pparmName,rmodelName, rparmName, msig);
        String.format(Locale.ENGLISH,"lxGesture:0x%08x  msig:%s", lxCntx, msig);
    }

    /**
     * The handle is zeroed after release so later calls receive 0 rather than the released handle.
     */
    public void Destroy() {
        ntvDestroy(lxCntx);
        this.lxCntx = 0;
    }


    /**
     * One detection result: a box (x, y, w, h), a confidence score and a class index into
     * classNamestrs.
     */
    public static class lxBox {
        private static final String[] classNamestrs = new String[]{
                "无", "OK", "掌","YES"
        };
        public float x;
        public float y;
        public float w;
        public float h;
        public float score;
        public int classname;

        public lxBox(float _x, float _y, float _w, float _h, float _score, int _cn) {
            x = _x;
            y = _y;
            w = _w;
            h = _h;
            score = _score;
            classname = _cn;
        }

        /**
         * An index outside 0..3, for example -1 or 4, falls back to label index 0.
         */
        public String getClasName() {
            int cidx = 0;
            if (classname >= 0 && classname < classNamestrs.length) {
                cidx = classname;
            }
            return classNamestrs[cidx];
        }

        @Override
        public String toString() {
            // Only the geometry is printed, each value right-aligned in width 4 with one decimal,
            // so 5 becomes " 5.0".
            return String.format(Locale.ENGLISH,"[%4.1f, %4.1f, %4.1f, %4.1f]", x, y, w, h);
        }
    }


    /**
     * Sends a planar YUV 4:2:0 frame to the engine, where mWidth and mHeight must describe the
     * buffer. This needs the background initialisation to have set lxCntx first.
     */
    public List<lxBox> Detect(byte[] data, int mWidth, int mHeight) {
        return ntvDetectYuv420P(lxCntx, data, mWidth, mHeight);
    }


    /**
     * Copies an asset path recursively. An empty listing is treated as a single file and copied
     * directly. Otherwise a directory is created and each child is recursed into. It returns -1
     * for a null context or an empty name, and -2 when the listing is null. Caught exceptions are
     * printed, and the method then returns 0.
     */
    public int copyAssetsAllFiles(Context _Cntx, String filename, String target) {
        if (null == _Cntx || TextUtils.isEmpty(filename) || TextUtils.isEmpty(target)) {
            return -1;
        }
        try {
            String[] files = _Cntx.getAssets().list(filename);
            if (null == files) {
                return -2;
            }
            if (files.length <= 0) {
                try (InputStream is = _Cntx.getAssets().open(filename);
                     FileOutputStream os = new FileOutputStream(new File(target))) {
                    byte[] buffer = new byte[1024];
                    int t = 0;
                    while ((t = is.read(buffer)) != -1) {
                        os.write(buffer, 0, t);
                    }
                    os.flush();
                }
                return 0;
            } else {
                File f = new File(target);
                f.mkdirs();
                for (String file : files) {
                    copyAssetsAllFiles(_Cntx, filename + "/" + file, target + "/" + file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns -1 for a null context or an empty name, -2 when the target is a directory or the
     * copy throws, and 0 when the file was copied or already existed.
     */
    public int copyAssetsFile(Context _Cntx, String filename, String target) {
        if (null == _Cntx || TextUtils.isEmpty(filename) || TextUtils.isEmpty(target)) {
            return -1;
        }
        File cfile = new File(target);
        if (cfile.isDirectory()) {
            return -2;
        }
        // An existing file is reused as-is, so a changed asset is not copied again until the old
        // file is removed.
        if (cfile.exists()) {
            new StringBuilder().append("模型已经存在,可以直接加载: assets/").append(filename).append(" -> [")
                    .append(cfile.isFile()).append("]").append(target);
        } else {
            long bt = System.currentTimeMillis();
            try (InputStream is = _Cntx.getAssets().open(filename);
                 FileOutputStream os = new FileOutputStream(cfile)) {
                byte[] buffer = new byte[1024];
                int t = 0;
                // Only t bytes are written per read because the last read can be short. A
                // 2500-byte asset is written as 1024, 1024 and 452 bytes.
                while ((t = is.read(buffer)) != -1) {
                    os.write(buffer, 0, t);
                }
                os.flush();
                long et = System.currentTimeMillis();
                new StringBuilder().append("模型拷贝成功: ").append(et - bt).append("ms   assets/").append(filename)
                        .append(" -> ").append(target);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy would pass for the model on the next start.
                cfile.delete();
                return -2;
            }
        }
        return 0;
    }

    /**
     * Stores both values on the Java side and pushes them to the native engine through the current
     * handle.
     */
    public void setThreshold(float thresholdv1,float thresholdv2){
        mThresholdV1=thresholdv1;
        mThresholdV2=thresholdv2;
        ntvSetThreshold(lxCntx,thresholdv1,thresholdv2);
    }


    /**
     * Takes one packed int per pixel, width times height values. rgbOrder true selects RGBA
     * channel order and false selects BGRA.
     */
    public List<lxBox> Detect(int[] vs, int mWidth, int mHeight,boolean rgbOrder) {
        if(rgbOrder) {
            return ntvDetectRgba(lxCntx, vs, mWidth, mHeight);
        }
        return ntvDetectBgra(lxCntx, vs, mWidth, mHeight);
    }

    // 创建
    private native long ntvCreate(String pModelName, String pParmName, String rModelName, String rParmName, String msigKey);

    // 销毁
    private native void ntvDestroy(long ckey);

    // RGBA数据的检测
    private native List<lxBox> ntvDetectRgba(long ckey, int[] pArray, int mWidth, int mHeight);

    // BGRA数据的检测
    private native List<lxBox> ntvDetectBgra(long ckey, int[] pArray, int mWidth, int mHeight);

    // YUV数据的检测
    private native List<lxBox> ntvDetectYuv420P(long ckey, byte[] dataArray, int mWidth, int mHeight);
    private native void ntvSetIsMarks(long ckey, boolean bm);

    private native boolean ntvIsMarks(long ckey);

    private native void ntvSetThreshold(long ckey,float thresholdv1, float thresholdv2);


}
