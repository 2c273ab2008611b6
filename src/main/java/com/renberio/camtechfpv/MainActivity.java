/*
 * Drives the app's start screen. It sizes and places five image buttons, a Wi-Fi name box, a fly
 * image and a scrolling background strip from the screen's long and short sides, opens other
 * screens on button taps, and asks for location and storage permissions. onCreate hooks up the
 * shared SdkManager, starts a worker that waits for write permission and then copies an asset into
 * the app's external files directory, and starts a RefreshThread that posts view updates to the UI
 * thread. While the screen is resumed, a Timer ticks every 55 ms to age the heartbeat flag and
 * send neutral stick packets. onPause pauses both and onResume restarts them.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.sdk.UAVSDK;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.actOther.ActEmail;
import com.renberio.camtechfpv.actOther.ActVideoHelp;
import com.renberio.camtechfpv.myview.lxTiBtView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AndroidUtils;
import unnamed.FileUtils;
import unnamed.MediaSource;
import unnamed.SdkManager;
import unnamed.PrefHelper;
import unnamed.StickConfig;
import unnamed.WindowHelper;

/**
 * Registers itself as the click listener of every button made by createButton, and as the
 * controller's state listener between onResume and onPause.
 */
public class MainActivity extends Activity implements View.OnClickListener, SdkManager.StateListener {
    public static final String TAG = "MainActivity";
    public static int screenWidth;
    public static int screenHeight;
    public static boolean fileThreadEnabled = true;
    /**
     * One SdkManager shared by all instances of this class; its stateListener and frameListener
     * are set and cleared as this activity moves through its lifecycle.
     */
    public static SdkManager controller = SdkManager.getInstance();
    /**
     * Only REQ_WRITE_STORAGE and REQ_LOCATION are mapped to a state field in
     * onRequestPermissionsResult; results for REQ_ALL are looked at but change no field.
     */
    public static final int REQ_WRITE_STORAGE = 1;
    public static final int REQ_LOCATION = 2;
    public static final int REQ_ALL = 3;
    public static final int REQ_CODE_DEFAULT = 100;
    /**
     * Compared against the request code, not the result code, in onActivityResult.
     */
    public static final int RESULT_DELETE_LOG = 201;
    public static final int REQ_SETTINGS = 300;
    /**
     * Requested together under REQ_ALL from onCreate; only the ones not yet held are sent to the
     * system.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public FrameLayout actMainView; // 主布局容器，所有视图按钮都放在这里
    public FrameLayout bgImgListView;
    public ImageView bgImgView; // 背景图
    public ImageView flyImgView; // 飞机图
    /**
     * Shared with the copy thread through isRunning and setRunning: the thread sets it true when
     * it starts and polls it every 20 ms, and onDestroy sets it false.
     */
    public boolean running = true;
    public Thread fileThread = null; // 复制文件的线程
    /**
     * Set in computeLayout to 3.43 unitSize and used as the Wi-Fi box width.
     */
    public float bgWidth = 0; // WIFI视图宽度
    /**
     * Set in computeLayout to 10% of the short side; the Wi-Fi box height, margins and text size
     * all scale from it.
     */
    public float unitSize = 0; // 基准单位尺寸，px
    // WIFI 视图相关
    public FrameLayout wifiView = null;
    public TextView wifiBtn = null;
    // 权限状态
    public int locationPermState = -1;
    public int storagePermState = -1;
    public int[] imageResIds =  new int[]{}; // 背景列表图片数组
    public boolean bgHidden = false; // 背景列表视图不可见时为 true
    /**
     * Filled in onCreate and positioned in computeLayout; after that, posX is changed only inside
     * runnables the refresh thread posts to the UI thread.
     */
    public final List<BgItem> bgItems = new ArrayList<BgItem>(); // 背景图片数组对应的view数组
    public String language = null;
    /**
     * Set to 12% of the short side; layoutWifiView uses it as the height of the band the Wi-Fi box
     * is centred in.
     */
    public float itemSpacing = 0;
    /**
     * The timer clears it once it is older than 1100 ms, and sendStickConfig copies it into every
     * packet.
     */
    public boolean heartbeatReceived = false;
    public long lastBackPressTime = 0;
    public lxTiBtView startBtn; // 开始飞行按钮
    public lxTiBtView videoBtn; // 视频按钮
    public lxTiBtView explainBtn; // 说明按钮
    public lxTiBtView mailBtn; // 邮箱按钮
    public lxTiBtView setupBtn; // 设置按钮
    public RefreshThread refreshThread = null;
    public Timer timer = null;
    /**
     * While heartbeatReceived is false, each timer tick stamps this with the current time. So once
     * the flag turns true, the 1100 ms timeout counts from the last tick before that.
     */
    public long lastHeartbeatTime = 0;
    public long lastSendTime = 0;
    /**
     * Reused for every packet; sendStickConfig overwrites all the fields it sets before each
     * build.
     */
    public StickConfig stickConfig = new StickConfig();

    // 背景列表图项
    public class BgItem {
        /**
         * Position of this item's resource in imageResIds.
         */
        public int index = -1;
        public ImageView imageView; // 关联的 ImageView
        public int resId; // 当前图片资源ID
        /**
         * Left edge in px. It drops by 5 on every scroll step and can reach -itemWidth before the
         * item is wrapped to the right end.
         */
        public float posX = 0; // 当前位置
        public float itemWidth = 0; // 当前占用宽度
        public float itemHeight = 0; // 当前图片高度
        /**
         * setImageRes also pushes the resource to the ImageView when one is given, so a null view
         * just stores the ID.
         */
        public BgItem(ImageView imageView, int resId, int index) {
            this.imageView = imageView;
            setImageRes(resId);
            this.index = index;
        }

        // 设置图片资源
        public void setImageRes(int resId) {
            this.resId = resId;
            if (this.imageView != null) {
                this.imageView.setImageResource(resId);
            }
        }
    }

    /**
     * The order of steps matters. The buttons must exist before computeLayout places them,
     * computeLayout must set unitSize, itemSpacing and bgWidth before layoutWifiView reads them,
     * and bgHidden must be read before the refresh thread starts using it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the display on for as long as this window is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidUtils.setFullScreen(this, true);
        setContentView(R.layout.activity_main);
        this.actMainView = (FrameLayout)this.findViewById(R.id.ActMainView);
        screenWidth = lxApplication.maxScreenSize;
        screenHeight = lxApplication.minScreenSize;
        this.bgImgListView = (FrameLayout)this.findViewById(R.id.bgimgListView);
        // Clearing both first leaves the strip with exactly one ImageView per entry in
        // imageResIds, in array order, with matching BgItem indices.
        this.bgImgListView.removeAllViews();
        this.bgItems.clear();
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView imageView = new ImageView(this);
            this.bgItems.add(new BgItem(imageView, imageResIds[i], i));
            this.bgImgListView.addView(imageView);
        }
        Locale locale = WindowHelper.getLocale(this, Locale.ENGLISH);
        // Saved so that onActivityResult can tell whether the settings screen changed the system
        // language.
        this.language = locale.getLanguage();
        this.wifiView = (FrameLayout)this.findViewById(R.id.ActMainWiFiView);
        this.wifiBtn = (TextView)this.findViewById(R.id.ActMainWiFiBtn);
        this.bgImgView = (ImageView)this.findViewById(R.id.bgimgView);
        this.flyImgView = (ImageView)this.findViewById(R.id.flyimgView);
        // Buttons are added in this order but their left-to-right placement is set in
        // computeLayout: video, explain, start, mail, setup.
        this.explainBtn = this.createButton(this.actMainView, R.mipmap.explain_btn_nor, R.mipmap.explain_btn_pre);
        this.mailBtn = this.createButton(this.actMainView, R.mipmap.mailbox_btn_nor, R.mipmap.mailbox_btn_pre);
        this.setupBtn = this.createButton(this.actMainView, R.mipmap.setup_btn_nor, R.mipmap.setup_btn_pre);
        this.startBtn = this.createButton(this.actMainView, R.mipmap.start_btn_nor, R.mipmap.start_btn_pre);
        this.videoBtn = this.createButton(this.actMainView, R.mipmap.video_btn_nor, R.mipmap.video_btn_pre);
        this.setupWifiButton();
        this.computeLayout();
        // The controller is initialised and given the saved state before it gets this activity as
        // its listener and connect is called.
        controller.init(this);
        controller.restoreState(savedInstanceState);
        controller.stateListener = this;
        final int position = controller.connect();
        // The copy thread starts unless fileThreadEnabled (true by default) has been set to false
        // before this activity is created.
        if(true == fileThreadEnabled) {
        // 在子线程中复制文件
            fileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sets the shared flag true itself, then polls every 20 ms until write
                    // permission is held, the thread is interrupted, or running turns false.
                    setRunning(MainActivity.this, true);
                    while(isRunning(MainActivity.this)) { // 等待文件授权通过
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            // An interrupt from onDestroy leaves the wait loop and falls through
                            // to the copy steps below.
                            break;
                        }
                        if(true == isPermissionGranted(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            break;
                        }
                    }
                    // Each entry is {asset name, destination path}; the loop below fills in the
                    // destination slot.
                    String[][] srcDsts = new String[][] { // 待复制的文件列表
                            new String[] { "JL_ACSFC_pk.bfu", null },
                    };
                    // getExternalFilesDir returns null when shared storage isn't available, and
                    // then nothing is copied.
                    final File dir = getExternalFilesDir(null);
                    if (dir == null) {
                        return;
                    }
                    for (String[] srcDstName : srcDsts) {
                        srcDstName[1] = dir.getAbsolutePath() + "/" + srcDstName[0];
                        // Any file already at the destination is deleted first, so the copy
                        // replaces it rather than meeting an existing file.
                        final boolean deleted = FileUtils.deleteSingleFile(srcDstName[1]);
                        String msg = String.format(Locale.ENGLISH, "删除:%d  拷贝: %s", deleted ? 1 : 0, srcDstName[1]);
                        FileUtils.copyAsset(MainActivity.this, srcDstName[0], srcDstName[1]);
                    }
                }
            });
            fileThread.start();
        }
        // The refresh thread scrolls the strip only while this flag is false.
        this.bgHidden = (this.bgImgListView.getVisibility() != View.VISIBLE);
        this.startRefreshThread();
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String msg = "onCreate  cnnect:"+position+"  "+dir;
        // First asks the system for whichever of the two permissions is still missing. Then it
        // records the storage state without prompting: 1 when held or on an API level that skips
        // the check, else 0.
        this.requestPermissions(REQUIRED_PERMISSIONS, REQ_ALL, true);
        this.requestStoragePermission(false); // 存储权限特殊处理
    }

    // 将权限检查结果保存到SP
    private void savePermissionResult(final String key, final int value) {
        // The key is a fixed prefix plus the permission name. Only the value 1 is ever written
        // here, by requestPermissionIfNeeded on a first request.
        final String spKey = "XXH-" + key;
        PrefHelper.put(this, spKey, value);
    }

    // 从SP中读取保存的权限检查结果
    private int loadPermissionResult(final String key) {
        final String spKey = "XXH-" + key;
        // Falls back to 0 when nothing is stored, which requestPermissionIfNeeded reads as never
        // asked. The cast expects PrefHelper to hand back an Integer.
        return (Integer)PrefHelper.get(this, spKey, 0);
    }

    /**
     * A tap opens the system Wi-Fi settings. The text starts empty, and the refresh thread fills
     * in the network name on its first tick because lastUiUpdate starts at 0.
     */
    private void setupWifiButton() {
        this.wifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                MainActivity.this.startActivity(intent);
            }
        });
        this.wifiBtn.setText("");
    }

    // 两次返回之间不超过2秒则退出
    private void handleBackPress() {
        boolean lgExitApp = System.currentTimeMillis() - this.lastBackPressTime > 2000;
        String msg = "lgExitApp: " + lgExitApp;
        // A first press, or one more than 2000 ms after the last, only shows the hint and stamps
        // the time; a press within 2000 ms cancels the hint and finishes. Example: presses at 0
        // and 1500 ms exit, while presses at 0 and 2500 ms just show the hint again.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            this.lastBackPressTime = System.currentTimeMillis();
            AndroidUtils.showToast(this, getString(R.string.ShowMsg_DClickExit));
        } else {
            AndroidUtils.cancelToast();
            this.finish();
        }
    }

    // 创建有状态按钮
    public final lxTiBtView createButton(ViewGroup group, int normalIco, int pressedIco) {
        // Each button gets its normal and pressed icons plus two colours through setStyle, and
        // this activity as click listener, so onClick tells the buttons apart by reference.
        lxTiBtView button = new lxTiBtView(this);
        button.setStyle(normalIco, pressedIco, 0xFF00D1FE, 0xFF00E87F);
        button.setOnClickListener(this);
        group.addView(button);
        return button;
    }
    // 处理结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the settings screen is checked. recreate rebuilds the activity so its
        // resources load in the new language, and onCreate then saves the new language.
        if(REQ_SETTINGS == requestCode) {
            if(null != this.language) {
                String sysLanguage = WindowHelper.getLocale(this, Locale.ENGLISH).getLanguage();
                if(!this.language.equals(sysLanguage)) {
                    this.recreate(); // 语言变更时通过重新创建activity实现
                }
            }
        }
        if (requestCode == RESULT_DELETE_LOG) {
            // A return from a screen started with this code deletes the file whose path is held in
            // cachedDevToken.
            boolean result = FileUtils.deleteSingleFile(lxApplication.cachedDevToken);
            String msg = "删除日志文件: " + result;
        }
    }

    @Override
    public void onBackPressed() {
        this.handleBackPress();
    }

    /**
     * Settings is the one screen this class starts for a result, so only its return can trigger
     * the language check in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if(v == this.explainBtn) {
            AndroidUtils.startActivityByClass(this, HelpActivity.class, null);
        } else if(v == this.mailBtn) {
            AndroidUtils.startActivityByClass(this, ActEmail.class, null);
        } else if(v == this.setupBtn) {
            AndroidUtils.startActivityForResultByClass(this, SetActivity.class, null, REQ_SETTINGS);
        } else if(v == this.startBtn) {
            AndroidUtils.startActivityByClass(this, NewControlActivity.class, null);
        } else if(v == this.videoBtn) {
            AndroidUtils.startActivityByClass(this, ActVideoHelp.class, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Full screen is applied again on each configuration change, as it is in onStart.
        AndroidUtils.setFullScreen(this, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Stops the copy thread through the flag and an interrupt, disconnects the controller,
        // stops the refresh thread, and then calls the SDK's nativeDestroy, whose nativeCreate
        // runs in MyApplication.onCreate.
        this.running = false; // 停止文件拷贝线程
        if(null != this.fileThread) {
            this.fileThread.interrupt();
            this.fileThread = null;
        }
        controller.disconnect();
        controller.onStart();
        // 停止刷新线程
        this.stopRefreshThread();
        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    @Override
    public void onDeviceStateChanged(MediaSource source, MediaSource.Status status) {
    }

    @Override
    public void onPause() {
        controller.onResume();
        // Clearing both listeners stops the shared controller from calling back into this screen
        // while it is paused; onResume sets stateListener again.
        controller.stateListener = null;
        controller.frameListener = null;
        // refreshThread is non-null here because onCreate starts it and only onDestroy drops it.
        this.refreshThread.paused = true;
        // A cancelled Timer can't schedule again, so onResume builds a new one through startTimer.
        this.stopTimer();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 只要有一项权限被授予即视为同意
        boolean userAgree = false;
        // One grant is enough to count as agreement. With REQ_ALL, granting location but not
        // storage sets userAgree yet changes no field. An empty result, such as a cancelled
        // dialog, leaves userAgree false and the states unchanged.
        for (int i = 0; i < permissions.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            userAgree = true;
            break;
        }
        if (userAgree) {
            if (requestCode == REQ_WRITE_STORAGE) {
                this.storagePermState = 1;
            } else if (requestCode == REQ_LOCATION) {
                this.locationPermState = 1;
            }
        } else {
            String msg = "onRequestPermissionsResult: 用户不同意，向用户展示该权限作用 " + requestCode;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onStop();
        // Takes the state callbacks back, then restarts the UI refresh and the 55 ms timer that
        // onPause stopped.
        controller.stateListener = this;
        controller.frameListener = null;
        this.refreshThread.paused = false;
        this.startTimer();
    }

    @Override
    public void onStart() {
        AndroidUtils.setFullScreen(this, true);
        super.onStart();
        controller.onSeekStart();
    }

    @Override
    public void onStop() {
        controller.onSeekEnd();
        super.onStop();
    }

    @Override
    public void onSdkTypeChanged(final SdkManager.SdkType code) {
    }

    /**
     * Ticks every 10 ms off the UI thread and makes all view changes through runOnUiThread. It
     * stops when running is cleared and interrupt makes sleep throw, which breaks the loop.
     */
    public class RefreshThread extends Thread {
        public boolean running = true;
        public boolean paused = false; // 暂停
        public long lastUiUpdate = 0; // 上次刷新WIFI名称的时间
        public long lastBarUpdate = 0; // 上次移动背景列表的时间

        @Override
        public void run() {
            while(true == running) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    break;
                }
                final long curTime = System.currentTimeMillis();
                // While paused, the loop keeps ticking but updates nothing. After a pause of more
                // than a second, both updates fire on the first tick after resuming.
                if(true == paused) continue;
                if(curTime  - this.lastUiUpdate > 1000) { // 定时刷新WIFI名称
                    this.lastUiUpdate = curTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = AndroidUtils.getWifiName(MainActivity.this);
                            MainActivity.this.wifiBtn.setText(name);
                        }
                    });
                }
                // 定时移动背景列表
                if(false == MainActivity.this.bgHidden && curTime - this.lastBarUpdate > 40) {
                    // At 5 px per step and one step per 40 ms or more, the strip moves left at up
                    // to about 125 px per second.
                    this.lastBarUpdate = curTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // rightPos ends as the largest posX after this step (starting from 0).
                            // item keeps the last item found fully off the left edge, so at most
                            // one item wraps per step.
                            BgItem item = null;
                            float rightPos = 0; // 最右侧item的位置
                            for (BgItem bgItem : bgItems) {
                                bgItem.posX -= 5;
                                if(rightPos < bgItem.posX) rightPos = bgItem.posX;
                                AndroidUtils.setFrameLayoutMargins(bgItem.posX, 0, bgItem.itemWidth, bgItem.itemHeight, bgItem.imageView);
                                // 当图片完全移到屏幕外的时候，重置位置到后面
                                if (bgItem.posX <= -bgItem.itemWidth) {
                                    item = bgItem;
                                }
                            }
                            if(null != item) {
                                // The wrapped item goes one width to the right of the rightmost
                                // left edge. Example: three 800 px items at 0, 800 and 1600 reach
                                // -800, 0 and 800 after 160 steps, so the first wraps to 800 + 800
                                // = 1600, just after the last.
                                item.posX = rightPos + item.itemWidth + 0;
                                AndroidUtils.setFrameLayoutMargins(item.posX, 0, item.itemWidth, item.itemHeight, item.imageView);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Stopping first means at most one refresh thread runs, and a repeated call restarts it.
     */
    public final void startRefreshThread() {
        this.stopRefreshThread();
        if (null == this.refreshThread) {
            this.refreshThread = new RefreshThread();
            this.refreshThread.start();
        }
    }

    /**
     * Makes a new Timer on every call. stopTimer only cancels it and keeps the reference, so each
     * onResume and onPause pair creates and cancels one timer.
     */
    public final void startTimer() {
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if(true == isHeartbeatReceived(MainActivity.this)) {
                    if(currentTime - getLastHeartbeatTime(MainActivity.this) > 1100) {
                        setHeartbeatReceived(MainActivity.this, false);
                    }
                } else {
                    setLastHeartbeatTime(MainActivity.this, currentTime);
                }
                // A packet goes out on a tick only while the controller is open and getBitrate
                // returns 1, which is about 18 packets a second at 55 ms per tick. The send time
                // is recorded after each packet.
                if(getController().isOpen()) {
                    if(getController().getBitrate() == 1) {
                        triggerStickConfig(MainActivity.this);
                        setLastSendTime(MainActivity.this, currentTime);
                    }
                }
            }
        }, 0, 55); // 立即执行，之后每隔55毫秒执行一次
    }

    /**
     * Clearing running plus the interrupt makes a thread sleeping in its loop exit at once.
     * Dropping the reference lets startRefreshThread create a new one.
     */
    public final void stopRefreshThread() {
        if (null != this.refreshThread) {
            this.refreshThread.running = false;
            this.refreshThread.interrupt();
            this.refreshThread = null;
        }
    }

    public final void stopTimer() {
        if(null != this.timer) {
            this.timer.cancel();
        }
    }

    /**
     * XORs the bytes from start to end, both inclusive. It returns 0 for null or empty data, a
     * negative start, an end at or past the length, or start > end. Example: {0x12, 0x34, 0x56}
     * with start 0 and end 2 gives 0x12^0x34 = 0x26, then 0x26^0x56 = 0x70.
     */
    public static byte xorChecksum(final byte[] data, int start, int end) {
        byte check = 0;
        if(null == data || data.length <= 0 || start < 0 || end >= data.length) return 0;
        for(int i=start; i<=end; ++i) {
            check = (byte)(check ^ data[i]);
        }
        return (byte)(check & 0x00FF);
    }

    /**
     * These static accessors let the anonymous thread and timer code read and write instance state
     * through an explicit activity reference.
     */
    public static boolean isHeartbeatReceived(MainActivity activity) {
        return activity.heartbeatReceived;
    }
    public static long getLastHeartbeatTime(MainActivity activity) {
        return activity.lastHeartbeatTime;
    }
    public static void setHeartbeatReceived(MainActivity activity, boolean value) {
        activity.heartbeatReceived = value;
    }
    public static void setLastHeartbeatTime(MainActivity activity, long value) {
        activity.lastHeartbeatTime = value;
    }
    public static TextView getWifiBtn(MainActivity activity) {
        return activity.wifiBtn;
    }
    public static boolean isBgHidden(MainActivity activity) {
        return activity.bgHidden;
    }
    public static List getBgItems(MainActivity activity) {
        return activity.bgItems;
    }
    public static boolean isRunning(MainActivity activity) {
        return activity.running;
    }
    public static void setRunning(MainActivity activity, boolean value) {
        activity.running = value;
    }
    public static boolean isPermissionGranted(MainActivity activity, final String permission) {
        return activity.hasPermission(permission);
    }

    /**
     * Works in landscape terms whatever the current orientation: width is the long side and height
     * the short side, and sizes scale from a 1280x720 reference. Example at 1920x1080: the fly
     * image is 1020*1920/1280 = 1530 wide and 430*1080/720 = 645 high, placed at x = (1920-1530)/2
     * = 195 and y = 90*1080/720 = 135.
     */
    public final void computeLayout() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        final float width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final float height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        this.itemSpacing = Math.min(width, height) * 0.12f;
        float flyImageWidth = 1020 * width / 1280; // 飞机大图的宽度
        float flyImageHeight = 430 * height / 720; // 飞机大图的高度
        float flyImagePosX = (width - flyImageWidth) / 2; // 飞机大图的位置
        float flyImagePosY = 90 * height / 720; // 飞机大图的位置
        AndroidUtils.setFrameLayoutMargins(flyImagePosX, flyImagePosY, flyImageWidth, flyImageHeight, this.flyImgView);
        // 单位尺寸为屏幕短边的1/10
        this.unitSize = height * 0.1f;
        this.bgWidth = this.unitSize * 3.43f; // WIFI视图的宽度
         // 按钮通用
        float iconWidth = Math.min((AndroidUtils.isTablet(this) ? 0.10f : 0.15f) * height, 115 * width / 1280); // 平板使用较小比例
        float buttonSpaceWidth = iconWidth * 0.2f; // 按钮之间的间距
        float buttonTopMargin = height - iconWidth - height * 0.11111111f; // 按钮的上边距
        // Centres the row of five icons and four gaps. Example at 1920x1080 with a 162 px icon:
        // the gap is 32.4, the top is 1080-162-120 = 798, and the left is (1920-810-129.6)/2 =
        // 490.2.
        float buttonLeftMargin = (width - 5 * iconWidth - 4 * buttonSpaceWidth) / 2; // 按钮组左边的距离
        // 视频按钮
        AndroidUtils.setFrameLayoutMargins(buttonLeftMargin, buttonTopMargin, iconWidth, iconWidth, this.videoBtn);
        // 说明按钮
        buttonLeftMargin += (iconWidth + buttonSpaceWidth);
        AndroidUtils.setFrameLayoutMargins(buttonLeftMargin, buttonTopMargin, iconWidth, iconWidth, this.explainBtn);
        // 开始飞行按钮
        buttonLeftMargin += (iconWidth + buttonSpaceWidth);
        AndroidUtils.setFrameLayoutMargins(buttonLeftMargin, buttonTopMargin, iconWidth, iconWidth, this.startBtn);
        buttonLeftMargin += (iconWidth + buttonSpaceWidth);
        // 邮箱按钮
        AndroidUtils.setFrameLayoutMargins(buttonLeftMargin, buttonTopMargin, iconWidth, iconWidth, this.mailBtn);
        // 设置按钮
        buttonLeftMargin += (iconWidth + buttonSpaceWidth);
        AndroidUtils.setFrameLayoutMargins(buttonLeftMargin, buttonTopMargin, iconWidth, iconWidth, this.setupBtn);
        // 背景条
        float bgImageWidth = 800 * height / 640;
        // 放置图片
        float nextPos = 0; // 下次放置位置
        // Strip images are laid edge to edge from x = 0, each 800/640 of the short side wide and
        // the full short side high. Example: 1080 px gives 1350 px items at 0, 1350 and 2700.
        // Setting posX here also restarts the scroll.
        for (BgItem bgItem : this.bgItems) {
            AndroidUtils.setFrameLayoutMargins(nextPos, 0, bgImageWidth, height, bgItem.imageView);
            bgItem.posX = nextPos;
            bgItem.itemWidth = bgImageWidth;
            bgItem.itemHeight = height;
            nextPos += bgImageWidth;
        }
        // Must run after unitSize, bgWidth and itemSpacing are set above.
        this.layoutWifiView(false);
    }

    /**
     * Places the Wi-Fi box one unitSize from the left, sized bgWidth by unitSize and centred in an
     * itemSpacing-high band that starts one unitSize down. The text is inset by 5% of unitSize on
     * each side. Example: a 1080 px short side gives the box at (108, 108+(129.6-108)/2 = 118.8),
     * sized 370.44 by 108, with 32.4 px text.
     */
    public final void layoutWifiView(boolean largeStyle) {
        float screenWidth = Math.max(lxApplication.maxScreenSize, lxApplication.minScreenSize);
        float screenHeight = Math.min(lxApplication.maxScreenSize, lxApplication.minScreenSize);
        float wifiMargin =  0.05f * this.unitSize;
        float wifiWidth = this.unitSize;
        float wifiHeight = this.unitSize;
        AndroidUtils.setFrameLayoutMargins(wifiWidth, wifiHeight + (this.itemSpacing - wifiHeight) / 2, this.bgWidth, this.unitSize, this.wifiView);
        float imageWidth = this.bgWidth - 2 * wifiMargin;
        float imageHeight = this.unitSize - 2 * wifiMargin;
        AndroidUtils.setFrameLayoutMargins(wifiMargin, wifiMargin, imageWidth, imageHeight, this.wifiBtn);
        this.wifiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.unitSize * 0.30f);
    }

    // 检查是否已具备权限
    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 请求运行时权限
    public final boolean requestPermissions(String[] permissions, int requestCode, boolean requestIfNeeded) {
        // Returns true only when every listed permission is already held. Otherwise it returns
        // false even when a request is sent, and the outcome arrives later in
        // onRequestPermissionsResult. Null or empty input returns false.
        if(null == permissions || permissions.length == 0) return false;
        final List<String> permList = new ArrayList<String>();
        for (int n = 0; n < permissions.length; n ++) {
            if (ContextCompat.checkSelfPermission(this, permissions[n])
                    != PackageManager.PERMISSION_GRANTED) {
                permList.add(permissions[n]);
            }
        }
        boolean success = false;
        if(permList.size() == 0) { // 权限已经通过
            success = true;
        } else { // 权限没有通过, 如果立即请求, 则向系统发起请求权限
            if(true == requestIfNeeded) {
                ActivityCompat.requestPermissions(this, permList.toArray(new String[0]), requestCode);
            }
        }
        return success;
    }
    // 请求位置权限
    public int requestLocationPermission(boolean requestIfNeeded) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Stores the result in locationPermState as well as returning it.
        this.locationPermState = this.requestPermissionIfNeeded(permission, REQ_LOCATION, requestIfNeeded);
        return this.locationPermState;
    }
    // 请求存储权限
    public int requestStoragePermission(boolean requestIfNeeded) {
        // API 29 and above never prompt for storage. API 23–28 check and may prompt. API 22 and
        // below are treated as held.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.storagePermState = 1;
            return 1;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.storagePermState = this.requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQ_WRITE_STORAGE, requestIfNeeded);
        } else { // 其他版本直接视为具备了权限
            this.storagePermState = 1;
        }
        return this.storagePermState;
    }
    // 请求权限
    private int requestPermissionIfNeeded(String permission, int reqCode, boolean requestIfNeeded) {
        // Returns 1 when held, and -1 when this permission was asked for before and the system no
        // longer offers a rationale. Otherwise it returns 0, whether or not a request is sent.
        int result = 0;
        int permResult = ContextCompat.checkSelfPermission(this, permission);
        if (permResult == PackageManager.PERMISSION_GRANTED) {
            result = 1; // 表示该权限已具备
        } else {
            // 如果没有该权限
            if(requestIfNeeded) { // 如果指定立即请求权限
                int saveValue = this.loadPermissionResult(permission);
                // shouldShowRequestPermissionRationale is also false before the first request, so
                // the stored marker is what tells a first request apart from a permission the user
                // has blocked.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && saveValue != 0) {
                    return -1; // 表示该权限永远拒绝
                }
                if(saveValue == 0) { // 记录已请求过该权限
                    this.savePermissionResult(permission, 1);
                }
                // The dialog's outcome arrives in onRequestPermissionsResult under reqCode.
                ActivityCompat.requestPermissions(this,new String[] {permission},reqCode);
            }
        }
        return result;
    }
    // 获取定位权限状态
    public int getLocationPermState() {
        return this.locationPermState;
    }
    // 获取存储权限状态
    public int getStoragePermState() {
        return this.storagePermState;
    }
    // 获取控制器接口
    public static SdkManager getController() {
        return controller;
    }

    // 触发发送摇杆控制指令
    public static void triggerStickConfig(MainActivity activity) {
        activity.sendStickConfig();
    }
    /**
     * Every axis and trim is set to the 0.5 midpoint and every action flag is off, so each packet
     * is a neutral stick frame with armed set and the current heartbeat flag. On the UAV SDK,
     * isVisible chooses buildAlternate; every other case uses buildDefault.
     */
    public final void sendStickConfig() {
        stickConfig.throttle = 0.5f;
        stickConfig.yaw = 0.5f;
        stickConfig.pitch = 0.5f;
        stickConfig.roll = 0.5f;
        stickConfig.throttleTrim = 0.5f;
        stickConfig.yawTrim = 0.5f;
        stickConfig.pitchTrim = 0.5f;
        stickConfig.rollTrim = 0.5f;
        stickConfig.headless = false;
        stickConfig.calibrate = false;
        stickConfig.takeoff = false;
        stickConfig.land = false;
        stickConfig.emergency = false;
        stickConfig.gimbal = false;
        stickConfig.heartbeatReceived = this.heartbeatReceived;
        stickConfig.armed = true;
        stickConfig.mode = 0;
        byte[] data = null;
        if(getController().isUavSdk()) {
            if(getController().isVisible() == true) {
                data = this.stickConfig.buildAlternate();
            } else {
                data = this.stickConfig.buildDefault();
            }
        } else {
            data = this.stickConfig.buildDefault();
        }
        controller.writeBytes(data);
    }

    public static void setLastSendTime(MainActivity activity, final long value) {
        activity.lastSendTime = value;
    }
}
