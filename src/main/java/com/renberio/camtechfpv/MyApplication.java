/*
 * Sets up process-wide state when the app starts. It calls the UAV SDK's nativeCreate, keeps the
 * application context, records the screen's long and short sides in pixels, and loads five sounds
 * into a shared SoundPool under keys 1 to 5 for playSound. All of this is kept in static fields,
 * so other classes reach it without a reference to this object.
 */
package com.renberio.camtechfpv;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;

import com.example.sdk.UAVSDK;
import com.lcfld.trbfpv.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {
    public static final String TAG = "MyApplication";
    public static int designWidth = 960;
    public static int designHeight = 540;
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static String cachePath;
    public static final boolean DEBUG = false;
    public static SoundPool soundPool;
    public static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static String extraName = null;
    public static HashMap<Integer, Integer> soundIds = new HashMap<>();

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Null until onCreate runs.
     */
    public static Context appContext = null;

    // 播放指定声音
    public static int playSound(final int soundIndex, final int loop) {
        // soundIndex must be one of the keys 1 to 5 put in initSoundPool; any other key makes get
        // return null, and unboxing that throws NullPointerException. loop goes straight to play:
        // 0 plays once and -1 loops forever.
        int mySoundId = soundIds.get(soundIndex);
        return MyApplication.soundPool.play(mySoundId, 1, 1, 0, loop, 1);
    }

    public void initSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        //传入音频数量
        builder.setMaxStreams(4);
        //AudioAttributes是一个封装音频各种属性的方法
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        //设置音频流的合适属性
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        //加载一个AudioAttributes
        builder.setAudioAttributes(attrBuilder.build());
        MyApplication.soundPool = builder.build();

        // load is asynchronous, so a sound played right after startup may not be ready yet.
        MyApplication.soundIds.put(1, MyApplication.soundPool.load(this, R.raw.takephoto, 1));
        MyApplication.soundIds.put(2, MyApplication.soundPool.load(this, R.raw.button, 1));
        MyApplication.soundIds.put(3, MyApplication.soundPool.load(this, R.raw.btn_middle, 1));
        MyApplication.soundIds.put(4, MyApplication.soundPool.load(this, R.raw.recode_start, 1));
        MyApplication.soundIds.put(5, MyApplication.soundPool.load(this, R.raw.recode_stop, 1));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UAVSDK.getInstance().nativeCreate();
        MyApplication.appContext = this;
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Long and short sides are stored so the values match a landscape layout whatever the
        // orientation at launch.
        MyApplication.screenWidthPx = Math.max(dm.widthPixels, dm.heightPixels);
        MyApplication.screenHeightPx = Math.min(dm.widthPixels, dm.heightPixels);
        this.initSoundPool();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
