/*
 * Hosts the home screen: it builds background, content and overlay layers, fills the content layer
 * with a home and a personal-centre fragment switched from a four-tab bottom bar, and opens help
 * or album activities for the middle tabs. It binds itself as state and data listener of the
 * shared SdkManager in onCreate and onResume and unbinds in onPause, so device callbacks arrive
 * only while it is in front. Device state decides whether the home fragment shows the device as
 * ready and whether the Wi-Fi password dialog pops up once for a default password. Password
 * changes and version queries stamp send times that the serial reply parser in onFlowData checks
 * within a 1000 ms window. Account deletion goes through the exit dialog, a delayed cloud request
 * and a return to the login screen.
 */
package com.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.home.fragment.FrgmBasic;
import com.home.fragment.FrgmCenter;
import com.home.fragment.FrgmHome;
import com.home.wds.lxBasicWds;
import com.home.wds.lxExitWds;
import com.lcfld.trbfpv.R;
import com.login.ActLogin;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.FilesActivity;
import com.renberio.camtechfpv.HelpActivity;
import com.renberio.camtechfpv.myview.lxHTextBtn;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxSetPwdWds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.CloudApi;
import unnamed.AndroidUtils;
import unnamed.MediaSource;
import unnamed.PrefHelper;
import unnamed.SdkManager;
import unnamed.ViewUtils;

/**
 * 首页
 */
public class ActHome extends ActBasic implements lxFuntionBtnView.TabSwitchListener, FrgmBasic.PanelListener, FrgmHome.OnSetupClickListener, SdkManager.StateListener, SdkManager.DataListener
{
    /** 日志标志 */
    public static final String TAG = "ActHome";

    /** 启动参数 eIsShowNotificationKey:是否检查在关闭通知样式 */
    public static final String NOTIFICATION_KEY = "eIsShowNotificationKey";
    /**
     * 底部栏高度比例
     */
    public static final float HEIGHT_RATIO = 0.1875f;
    /**
     * 底部栏最大高度
     */
    public static final float MAX_BAR_HEIGHT = 180;
    /**
     * 底部栏最小高度
     */
    public static final float MIN_BAR_HEIGHT = 80;
    /** 默认密码 */
    public static final String DEFAULT_PWD = "12345678";

    /**
     * 主线程处理器
     */
    public final Handler handler = new Handler();

    /** 背景区容器 */
    public ViewGroup bgContainer     = null;
    /** 内容区容器 */
    public ViewGroup fragmentContainer   = null;
    /** 覆盖区容器 */
    public ViewGroup overlayContainer = null;
    /** 底部工具栏 */
    public lxFuntionBtnView bottomBar = null;
    /** 所有片段 */
    public final List<FrgmBasic> fragments = new ArrayList<>();
    /** 退出/删除弹窗 */
    public lxExitWds  exitWds   = null;

    /** 文字按钮 */
    public lxHTextBtn textBtn = null;

    /** 密码设置弹窗 */
    public lxSetPwdWds pwdDialog = null;

    /** 首页片段 */
    public FrgmHome homeFragment = null;

    /** 无人机管理 */
    public SdkManager uavManager = SdkManager.getInstance();

    /** 底部面板高度 */
    public float barHeight = 0;
    /** 密码 */
    public String pwd = null;

    /** 注销账号请求 */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the pwd field at run time, so it sends whatever the exit dialog last stored
            // there.
            String unregUrl = CloudApi.unregisterUrl(pwd);
            Log.i(TAG, "注销账号请求");

            // The 15000 ms request timeout is longer than the 10 s loading view timeout, so the
            // loading view can time out first and show its toast before this reply arrives.
            CloudApi.request(unregUrl, 15000, null, new CloudApi.RequestCallback() {
                @Override
                public void onResult(Object extra,final String text) {
                    Log.i(TAG, "注销账号回复: " + text);

                    // The reply callback is not assumed to be on the main thread, so every view
                    // and toast call is posted to the UI thread.
                    ActHome.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lxLoadView loadV = getLoadView();
                            if (loadV != null)
                            {
                                loadV.hide();
                            }

                            CloudApi.Response response = new CloudApi.Response(text);
                            // Code 0 is the only success case: it clears the stored login flag so
                            // the next launch does not skip login, opens the login screen as a new
                            // task and closes this one. Any other code keeps the dialog open and
                            // shows the server's error text.
                            if (response.code == 0)
                            {
                                exitWds.dismiss();
                                ViewUtils.showToast(ActHome.this, getString(R.string.rqSuccess));

                                PrefHelper.put(ActHome.this, "IsLoginKey1", false);

                                ViewUtils.startActivityNewTask(ActHome.this, ActLogin.class, null);
                                finish();
                            }
                            else
                            {
                                ViewUtils.showToast(ActHome.this, response.getErrorMsg(ActHome.this));
                            }
                        }
                    });
                }
            });
        }
    };

    /** 当前片段 */
    public FrgmBasic currentFragment = null;

    // 本地保存 Key
    public String wifiKey = null;

    // 记录发送时间
    public long lastSendTime = 0;
    // 记录 SSID 设置时间
    public long ssidSetTime = 0;

    // 自动提示密码设置标志
    public boolean autoPwdPrompt = true;

    @Override
    public void onLayoutReady() {
        // 1. 获取核心布局容器
        this.bgContainer = getViewGroup(0);      // 背景图层
        this.fragmentContainer = getViewGroup(1); // 核心内容区
        this.overlayContainer = getViewGroup(2);  // 最上层的遮罩/弹窗层

        // Views are only built when both the content and overlay layers exist; otherwise every
        // later field stays null.
        if (this.fragmentContainer != null && this.overlayContainer != null) {
            // 2. 设置容器可见性
            this.bgContainer.setVisibility(View.VISIBLE);
            this.fragmentContainer.setVisibility(View.VISIBLE);
            this.overlayContainer.setVisibility(View.VISIBLE);

            // 3. 设置界面背景图
            this.bgContainer.setBackgroundResource(R.mipmap.loginbgimg);

            // 4. 初始化首页并关联
            this.homeFragment = new FrgmHome();
            // Registers for the home fragment's setup button, which leads to tryShowPwdDialog.
            this.homeFragment.setupListener = this;

            // 5. 初始化 Fragment 列表（用于底部 Tab 切换）
            this.fragments.clear();
            // The list order is the fragment index used by onTabSwitch: 0 is home, 1 is the
            // personal centre.
            this.fragments.add(this.homeFragment);
            this.fragments.add(new FrgmCenter()); // 实例化个人中心

            for (FrgmBasic f : this.fragments) {
                f.panelListener = this;
                f.pageIndex = 0;
            }

            // 6. 初始化底部功能栏
            this.bottomBar = new lxFuntionBtnView(this);
            // The bar sits in the overlay layer, above the fragments, and onScreenMetricsChanged
            // pins it to the bottom.
            this.overlayContainer.addView(this.bottomBar); // 添加到遮罩层
            // The listener must be set before setSelIndex, because setSelIndex returns early when
            // the listener is null and the first tab would never be shown.
            this.bottomBar.listener = this;
            this.bottomBar.setBackgroundColor(0x80000000); // 设置半透明背景
            // Because selIndex is still -1, the bar reports old and new index as 0, so onTabSwitch
            // shows the home fragment with a direction of 0 and no animation.
            this.bottomBar.setSelIndex(0); // 默认选中第一个 (首页)

            // 7. 初始化弹窗组件
            this.pwdDialog = new lxSetPwdWds(this);
            // Both dialogs are added after the bar, so they are drawn above it.
            this.overlayContainer.addView(this.pwdDialog);

            this.exitWds = new lxExitWds(this);
            this.overlayContainer.addView(this.exitWds);

        }
    }

    @Override
    public void onScreenMetricsChanged(float width, float height) {
        // 1. 先根据高度计算标准的底部栏高度
        this.barHeight = clampBarHeight(height);

        // 2. 背景容器：铺满全屏
        AndroidUtils.setFrameLayoutMargins(0, 0, width, height, this.bgContainer);

        // 3. 内容区容器：铺满全屏（用于承载 Fragment）
        AndroidUtils.setFrameLayoutMargins(0, 0, width, height, this.fragmentContainer);

        // 4. 底部功能栏容器：定位在屏幕底部
        // Y轴起始点 = 总高度 - 栏目高度
        AndroidUtils.setFrameLayoutMargins(0, height - this.barHeight, width, this.barHeight, this.bottomBar);

        // 5. 各种弹窗：铺满全屏
        AndroidUtils.setFrameLayoutMargins(0, 0, width, height, this.exitWds);
        // Dialogs fill the whole screen, covering the bottom bar as well.
        AndroidUtils.setFrameLayoutMargins(0, 0, width, height, this.pwdDialog);

        Log.d("ActHome", "onSetLayout act: " + width + "  " + height + "  " + this.barHeight);
    }


    @Override
    public void onStateChanged(boolean connected) {
        // While no device is connected the tab buttons are disabled.
        this.bottomBar.setIsEnable(connected);
    }

    @Override
    public void setPanelEnabled(boolean enabled) {
        this.bottomBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public float getPanelHeight() {
        // This returns the absolute bar height from onScreenMetricsChanged. It is 0 before the
        // first layout.
        return barHeight;
    }

    @Override
    public void onSetupClick() {
        // The dialog only opens if the UAV SDK is open; otherwise a connect prompt is shown.
        tryShowPwdDialog();
    }

    @Override
    public void onSerialData(MediaSource source, byte[] data) {

    }

    @Override
    public void onDeleteAccount()
    {
        // Button 0 of the dialog cancels, button 1 confirms deletion using the password typed into
        // it.
        this.exitWds.show(0, new lxBasicWds.Callback() {
            @Override
            public void onClick(lxBasicWds dialog, int which) {
                if (dialog == exitWds)
                {
                    if (which == 0)
                    {
                        dialog.dismiss();
                    }
                    else if (which == 1)
                    {
                        pwd = exitWds.getIptStr();
                        // An empty password only shows a toast; the dialog stays open and no
                        // request is queued.
                        if (TextUtils.isEmpty(pwd))
                        {
                            ViewUtils.showToast(ActHome.this, getString(R.string.iptPwdIsEmpty));
                            return;
                        }

                        // 隐藏键盘
                        ViewUtils.hideKeyboard(ActHome.this);

                        lxLoadView loadV = getLoadView();
                        // The loading view times out after 10 s with a timeout toast; the reply
                        // handler hides it when the response arrives.
                        loadV.show(getString(R.string.sendNetWorkRq), 10 * 1000,
                                new lxLoadView.OnTimeoutListener() {
                                    @Override
                                    public void onTimeout(lxLoadView loadView) {
                                        ViewUtils.showToast(ActHome.this, getString(R.string.rqTimeOut));
                                    }
                                });

                        // Removing any pending request first means repeated confirms within 600 ms
                        // send a single request.
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, 600);
                    }

                    Log.d(TAG, "onlxBasicWdsCbk: " + which);
                }
            }
        });
    }

    @Override
    public void onDeviceStateChanged(MediaSource source, MediaSource.Status status) {
        // 仅当无人机 SDK 已打开并连接时视为就绪
        boolean uavReady = uavManager.getSdkType() == SdkManager.SdkType.Uav
                && uavManager.isOpen() && uavManager.isReady();
        // Ready needs all three: UAV SDK type, SDK open and device ready.
        homeFragment.setDeviceReady(uavReady);

        String current = uavManager.getWiFiPassword();
        // The prompt condition depends on getWiFiPassword being exactly DEFAULT_PWD. An empty value
        // never matches.
        boolean isDefaultPwd = !TextUtils.isEmpty(current) && current.equals(DEFAULT_PWD);
        // 首次检测到默认密码时自动弹出密码设置
        if (autoPwdPrompt && uavReady && isDefaultPwd) {
            // Cleared before showing, so the automatic prompt appears at most once per activity
            // instance, even if later state changes still report the default password.
            autoPwdPrompt = false;
            showPwdDialog();
        }
    }

    @Override
    public void onSdkTypeChanged(SdkManager.SdkType sdkType) {

    }

    /**
     * 获取底部栏高度
     *
     * @param totalHeight 总高度
     * @return 限制后的底部栏高度
     */
    public static float clampBarHeight(float totalHeight) {
        // Bar height is 18.75% of the screen height clamped to 80..180. For 720 the result is 135;
        // for 1080 it is 202.5, clamped to 180; for 320 it is 60, raised to 80.
        return Math.min(Math.max(totalHeight * HEIGHT_RATIO, MIN_BAR_HEIGHT), MAX_BAR_HEIGHT);
    }

    @Override
    public void onResumeInit()
    {
        super.onResumeInit();

        // Reloads tab labels from resources so a language change is reflected on resume.
        this.bottomBar.refreshText();

        // 判断片段管理器中是否有 Fragment 实例
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() > 0
        )
        {
            // 遍历当前所有活跃的 Fragment
            for (Fragment fragment : getSupportFragmentManager().getFragments())
            {
                // 检查是否属于当前基类类型
                if (fragment instanceof FrgmBasic)
                {
                    // 调用 onReady 进行刷新或状态确认
                    ((FrgmBasic) fragment).onReady();
                }
            }
        }
    }

    @Override
    public boolean onTabSwitch(lxFuntionBtnView bar, int lastIndex, int newIndex) {
        Class<?> targetClass = null;
        boolean accepted = true;
        int switchToIndex  = -1;

        // Tabs 0 and 3 switch fragments; tabs 1 and 2 launch an activity and return false so the
        // bar keeps the current tab selected.
        switch (newIndex) {
            case 0:
                switchToIndex     = 0;
                break;
            case 1:     // 帮助
                targetClass = HelpActivity.class;
                accepted    = false;        // 不修改 bottomBar 的选中状态
                break;
            case 2:     // 相册
                targetClass = FilesActivity.class;
                accepted = false;
                break;
            case 3:     // 个人中心
                switchToIndex     = 1;
                break;
            default:
                break;
        }

        if (switchToIndex >= 0 && switchToIndex < this.fragments.size()) {
            // The sign of the index change picks the animation: going from tab 0 to tab 3 gives 3,
            // a forward slide; 3 to 0 gives -3, a backward slide.
            switchFragment(this.fragments.get(switchToIndex), newIndex - lastIndex);
        }

        if (targetClass != null) {
            ViewUtils.startActivityNewTask(this, targetClass, null);
        }

        return accepted;
    }

    /**
     * 切换分片
     *
     * @param target    目标分片
     * @param direction 滑动方向
     */
    public final void switchFragment(FrgmBasic target, int direction) {
        if (target == null) {
            return;
        }
        // A positive direction slides the new fragment in from the right, a negative one from the
        // left, and 0 switches without animation.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //根据方向设置切换动画
        if (direction > 0) {

            fragmentTransaction.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (direction < 0) {
            fragmentTransaction.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }

        // An already added fragment is only shown or hidden, keeping its state; a new one is added
        // with its class name as tag.
        if (target.isAdded()) {
            if (currentFragment != target) {
                fragmentTransaction.hide(currentFragment).show(target);
            }
        } else {
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.add(fragmentContainer.getId(), target, target.getClass().getName());
        }
        // Updated before commit so the next switch hides the fragment that is now on screen.
        currentFragment = target;
        fragmentTransaction.commit();
    }

    public final void showPwdDialog()
    {
        // The dialog is given the device's current Wi-Fi password to show as the old value.
        pwdDialog.show(uavManager.getWiFiPassword(), new lxSetPwdWds.SubmitListener() {
            @Override
            public void onSubmit(lxSetPwdWds dialog, String oldPwd, String newPwd, String dubPwd) {
                //设置密码
                Log.i(TAG, "onlxIptWindowsCbk");
                // The checks run in order, and the first failure shows its own toast and keeps the
                // dialog open: both fields filled, the two equal, no single quote, 8 to 16
                // characters, printable ASCII without spaces, and not the default password.
                if (!TextUtils.isEmpty(newPwd) || !TextUtils.isEmpty(dubPwd))
                {
                    // 参数合法性检测
                    if (TextUtils.isEmpty(newPwd))
                    {
                        AndroidUtils.showToast(ActHome.this, getString(R.string.setWiFiPwdView_plsInputTip));
                        return;
                    }
                    if (TextUtils.isEmpty(dubPwd))
                    {
                        AndroidUtils.showToast(ActHome.this, getString(R.string.setWiFiPwdView_plsCfInputTip));
                        return;
                    }
                    if (!newPwd.equals(dubPwd))
                    {
                        AndroidUtils.showToast(ActHome.this, getString(R.string.setWiFiPwdView_inputNoSeampleTip));
                        return;
                    }
                    if (newPwd.contains("'"))
                    {
                        AndroidUtils.showToast(ActHome.this, getString(R.string.setWiFiPwdView_UnsupportedSymbolTip));
                        return;
                    }

                    if (newPwd.length() < 8 || newPwd.length() > 16)
                    {
                        AndroidUtils.showToast(ActHome.this, getString(R.string.setWiFiPwdView_pwdLenRangeTip));
                        return;
                    }
                    if (checkPwdCharset(newPwd) != 1)
                    {
                        ViewUtils.showToast(ActHome.this, getString(R.string.setWiFiPwdView_pwdCharErrTip));
                        return;
                    }

                    if (DEFAULT_PWD.equals(newPwd))
                    {
                        ViewUtils.showToast(ActHome.this,
                                String.format(Locale.ENGLISH, getString(R.string.setWiFiPwdView_matchDefPwdTip), DEFAULT_PWD));
                        return;
                    }
                }

                // Stores the new key and the time so the 0x67 reply in onFlowData can be matched
                // within 1000 ms.
                wifiKey = newPwd;
                ssidSetTime = System.currentTimeMillis();
                uavManager.setWiFiPassword(newPwd);
                dialog.hide();
            }
        });
    }

    /**
     * 尝试显示密码设置对话框
     */
    public final void tryShowPwdDialog() {
        if (uavManager.isUavSdk() && uavManager.isOpen())
        {
            // Records the send time, which a version reply (0x65) arriving within 1000 ms clears.
            lastSendTime = System.currentTimeMillis();
            showPwdDialog();
        }
        else
        {
            AndroidUtils.showToast(this, getString(R.string.plsConnect));
        }
    }

    /**
     * 检测可打印字符（不含空格）
     *
     * @param str 待检测的密码
     * @return 1 表示合格, -1 表示 str 为空, 0 表示含有不支持的字符
     */
    public static int checkPwdCharset(String str)
    {
        // 如果输入为空，直接返回 -1
        if (TextUtils.isEmpty(str))
        {
            return -1;
        }

        // Allows only characters 0x21 to 0x7E, so "abcd1234" returns 1 and "abcd 1234" returns 0
        // because of the space.
        Pattern pwdPattern = Pattern.compile("[\\x21-\\x7E]+");
        if (pwdPattern.matcher(str).matches())
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v(TAG, "onActivityResult: " + resultCode + "   requestCode:" + requestCode);
    }

    @Override
    public void onBackPressed() {
        // 0. 优先交给当前 Fragment 处理
        if (currentFragment != null && currentFragment.isOverlayEnabled()) {
            return;
        }

        // 1. 如果弹窗开着，先关弹窗
        if (exitWds.isShowing()) {
            exitWds.dismiss();
            return;
        }

        ViewUtils.cancelToast();

        // 2. 执行系统 back（会调用 finish()）
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets the exitPending field inherited from ActBasic.
        exitPending = true;

        Intent intent = getIntent();
        // Defaults to true, so the notification check runs unless the launcher passes false.
        boolean isCheckNotification = intent.getBooleanExtra(NOTIFICATION_KEY, true);

        if (isCheckNotification)
        {
            checkNotificationEnabled(this, true);
        }

        // 恢复状态
        uavManager.restoreState(savedInstanceState);
        // 设置状态回调
        uavManager.stateListener = this;
        uavManager.connect();
    }

    @Override
    public void onFlowData(MediaSource sender, byte[] data)
    {

        int real_length;

        if (data == null || data.length < 1)
        {
            return;
        }
        // Byte 0 selects the frame type: 0 frames are only dumped to the log, 1 frames carry a
        // reply code in byte 1 and text from byte 2 onward.
        switch (data[0])
        {
            case 0:
            {
                AndroidUtils.dumpBytes("onUavSrlDataCbk", true, data, data.length);
            }
            break;
            case 1:
            {
                switch (data[1])
                {
                    case 0x65:  // 版本
                    {
                        real_length = 2;
                        // Bytes from index 2 to the end are turned into text with the platform
                        // default charset.
                        String mcuVersion = new String(data, real_length, data.length - real_length);
                        Log.i(TAG, "MCU Version : " + mcuVersion);
                        {
                            long nowTime = System.currentTimeMillis();

                            // 发送后 1000ms 内收到的回复才有效
                            if (lastSendTime != 0 && (nowTime - lastSendTime) < 1000)
                            {
                                lastSendTime = 0;
                            }
                        }
                    }
                    break;
                    case 0x67:
                    {
                        real_length = 2;

                        String ssidReply = new String(data, real_length, data.length - real_length);
                        Log.i(TAG, " Set SSID info");
                        {
                            long nowTime = System.currentTimeMillis();

                            // 发送后 1000ms 内收到的回复才有效
                            if (ssidSetTime != 0 && (nowTime - ssidSetTime) < 1000)
                            {
                                // A successful reply must equal "<e=0>,k=" followed by the key
                                // just set; for key "abcd1234" that is "<e=0>,k=abcd1234". Any
                                // other text, or a reply after 1000 ms, leaves the success toast
                                // unshown.
                                if (ssidReply.contains(">,k="))
                                {
                                    String backKey = String.format(Locale.ENGLISH, "<e=0>,k=%s", wifiKey);
                                    if (backKey.equals(ssidReply))
                                    {
                                        // Cleared on success so a repeated reply does not show the
                                        // toast again.
                                        ssidSetTime = 0;
                                        uavManager.getRepeatMode();
                                        AndroidUtils.showToast(this, getString(R.string.setWiFiPwdView_successTie));
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy()
    {
        uavManager.disconnect();
        uavManager.onStart();

        super.onDestroy();
    }

    public float getBarHeight() {
        return barHeight;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        uavManager.onResume();

        // 解绑定回调
        uavManager.stateListener = null;
        uavManager.dataListener = null;
        uavManager.getOrientation();
        ViewUtils.cancelToast();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        uavManager.onStop();
        // 绑定状态回调
        uavManager.stateListener = this;
        uavManager.dataListener = this;
    }
}
