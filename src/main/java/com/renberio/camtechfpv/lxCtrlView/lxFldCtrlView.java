/*
 * Builds a full-screen flight control overlay from four parts: a top bar of buttons, a control
 * panel, a pop-up menu of extra toggles and a vertical value slider. The control panel holds two
 * two-axis stick sliders, three trim sliders, a path-drawing view and action buttons. Every click
 * lands in onClick, which flips selection through the setXxxState methods; these also update
 * dependent widgets and notify the inherited callback, while the getters let a caller read stick
 * percentages, trims and button states. setLayoutParams stores the size, positions every child
 * with absolute margins and then restores trims, hand mode and mirror from preferences. A
 * background thread posts a check every 5 ms to the UI thread that clears momentary buttons after
 * their timeouts, sharing upDownTimerActive, rollFlag and loopState with the other methods.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxHraeSlider;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxSclSlider;

import unnamed.AndroidUtils;
import unnamed.AnimUtil;
import unnamed.PrefHelper;

/**
 * Registers itself as the listener of its own sliders, path view and buttons, so every child event
 * comes back into this class.
 */
public class lxFldCtrlView extends lxBasicView
        implements lgCarSlider.SliderListener
        , lxSclSlider.SliderListener, lxPathView.PathListener
        , View.OnClickListener
        , lxHraeSlider.SliderListener {

    public final static String TAG = "lxFldCtrlView";
    public final static boolean DEBUG = false;

    /**
     * Created hidden in initControls and positioned by setCtrlUdrlRLmode; onSliderChanged saves
     * each one's value under its own preference key.
     */
    public lgCarSlider     elevSlider, aileSlider, ruddSlider;       //  elevator, aileron and rudder trim sliders
    /**
     * Shown only while sclBtn is selected; its state changes are forwarded to the callback as
     * onScaleChange with the slider's current value.
     */
    public lxSclSlider     sclSlider;      //  value slider
    /**
     * Each button is built by addBtn in initTopBar, initControls or initMoreMenu with this view as
     * its click handler.
     */
    public lxBtn  recordBtn,rollBtn,photoBtn,speedBtn;
    public lxBtn hlBtn, filesBtn,headlessBtn;
    public lxBtn takeoffBtn,landBtn,stopBtn,upDownBtn;
    public lxBtn gyoCheckBtn, gyoBtn, vr3dBtn;
    public lxBtn gestureBtn, mvBtn, spkerBtn;
    public lxBtn moreBtn, sclBtn;
    public lxBtn pathBtn, onoffBtn, mirrorBtn, backBtn;
    //      top bar
    public FrameLayout topBar, ctrlPanel;
    /**
     * Added to topBar and hidden at creation; layoutTopBar places it as a strip below the row of
     * buttons.
     */
    public ImageView   topBarImg;


    /**
     * Shown and hidden by setMoreBtnState; layoutMoreLayout positions it and its buttons.
     */
    public FrameLayout moreLayout;       //  "more" menu

    /**
     * Visible only while recording; setTrackingState resets it to 00:00 on every toggle.
     */
    public TextView    recordText;
    /**
     * Both are created at 0.6 alpha; setPathBtnState keeps eaSlider visible only while path mode
     * is off and the panel is switched on.
     */
    public lxHraeSlider eaSlider, trSlider;            //  elevator/aileron and throttle/yaw sliders
    public lxPathView pathView;            //  path view control
    /**
     * Set at the end of initViews. While it is false, setLayoutParams only stores the size,
     * because the children it would position do not exist yet.
     */
    public boolean     initialized;    //  initialized state flag
    /**
     * Written by onPathChanged, which clamps x to -0.5..0.5 and leaves y unclamped.
     * setOnoffBtnState and setPathBtnState reset it to 0,0.
     */
    public final PointF pathPos = new PointF(0,0);        //  path view position
    /**
     * Copied raw from the layout params in setLayoutParams; every layout method scales from these,
     * so they must hold explicit pixel sizes.
     */
    public float       viewWidth = 0.f, viewHeight = 0.f;  //  view width and height values
    /**
     * Set by layoutTopBar to 12% of viewHeight; layoutSideControls reads it, so the top bar has to
     * be laid out first.
     */
    public float       topBarHeight = 0.f;   //  top bar height
    /**
     * Set by layoutSideControls and read by setCtrlUdrlRLmode, which loadUserData calls after the
     * side controls are laid out.
     */
    public float       areaWidth = 0.f, areaHeight = 0.f;  //  e/a, t/y areas width and height
    /**
     * rollFlag is 0 until a roll direction is chosen in onHraeChanged: ±1 from the x axis, ±2 from
     * the y axis. resetBtn clears it when the roll button times out. speedMode stays in 0..2.
     */
    public int rollFlag, speedMode;

    /**
     * Set to 1 by the polling thread while it runs. resetState sets it to 2 to end the loop, and
     * the thread sets it to 0 when it exits.
     */
    public int     loopState;
    /**
     * Time of the last accepted record toggle, used to ignore user taps within 1000 ms of it.
     */
    public long    lastRecordTime=0;


    /**
     * Stored by initViews; preferences and the window service are read through it.
     */
    public Context context = null;
    /**
     * Static, so one value applies to every instance. It is read when each stick slider is created
     * and when elevSlider is positioned, so it must be set before those steps.
     */
    public static float ofstScale;

    /**
     * Each constructor ends with initViews, so all children exist before any layout or state call.
     */
    public lxFldCtrlView(@NonNull Context context) {
        super(context);
        initViews(context);

    }

    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    /**
     * Reports the mirror toggle as the result and ignores longPressed.
     */
    @Override public boolean dispatchBackKey(boolean longPressed) {
        return getMirrorBtnState();
    }
    @Override public boolean getBackBtnState() {
        return false;
    }
    @Override public void setSpeedMode(int mode) {
        // Negative modes become 0 and larger ones wrap: 2+1 gives 3 % 3 = 0, so repeated clicks
        // cycle 30, 60, 100 and back to 30.
        speedMode = (mode < 0 ? 0 : mode) % 3;
        int speedRes[] =
                {R.mipmap.ctrl_speed_30, R.mipmap.ctrl_speed_60, R.mipmap.ctrl_speed_100};

        // The same icon is passed for both states, so the button's look depends only on the speed
        // mode.
        speedBtn.setSelAndMode(false,false,
                speedRes[speedMode],speedRes[speedMode]);
    }
    @Override public boolean  getHeadlessBtnState() {
        return headlessBtn.getSel();
    }
    @Override public boolean  getHandFlowState() {
        return false;
    }
    @Override public void setDeviceOrientation(int rotation) {
        layoutMoreLayout(rotation);
    }
    /**
     * The trim getters pass through each trim slider's getSeekPrecent.
     */
    @Override public float getETuningVpercent() {
        return elevSlider.getSeekPrecent();
    }
    @Override public boolean getGyoCheckBtnState() {
        return gyoCheckBtn.getSel();
    }
    @Override public float getRTuningVpercent() {
        return ruddSlider.getSeekPrecent();
    }

    @Override public float getATuningVpercent() {
        return aileSlider.getSeekPrecent();
    }

    /**
     * No throttle trim slider exists, so this reports the fixed midpoint 0.5.
     */
    @Override public float getTTuningVpercent() {
        return 0.5f;
    }
    /**
     * The stick getters pass through lxHraeSlider percentages; onHraeChanged treats 0.5 as the
     * centre.
     */
    @Override public float getEaSliderXpercent() {
        return eaSlider.getPercentX();
    }
    @Override public float getEaSliderYpercent() {
        return eaSlider.getPercentY();
    }
    @Override public float getTrSliderXpercent() {
        return trSlider.getPercentX();
    }
    @Override public float getTrSliderYpercent() {
        return trSlider.getPercentY();
    }
    @Override public boolean getUpBtnState() {
        // True only during the 1200 ms pulse started by setUpDownBtnState. upDownBtn.pressed holds
        // the direction: true means up and false means down.
        return upDownTimerActive && upDownBtn.pressed;
    }
    @Override public boolean getDownBtnState() {
        return upDownTimerActive && !upDownBtn.pressed;
    }
    @Override public boolean getStopBtnState() {
        return stopBtn.getSel();
    }
    @Override public boolean getGyoBtnState() {
        return gyoBtn.getSel();
    }
    @Override public boolean getOnoffBtnState() {
        return onoffBtn.getSel();
    }
    @Override public boolean getRollBtnState() {
        return rollBtn.getSel();
    }
    @Override public boolean getHlBtnState() {
        return hlBtn.getSel();
    }
    /**
     * 0 when no roll direction is set, otherwise ±1 or ±2 as chosen in onHraeChanged.
     */
    @Override public int getXyRollFlag() {
        return rollFlag;
    }
    @Override public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }
    @Override public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }
    @Override public boolean getPathBtnState() {
        return pathBtn.getSel();
    }
    @Override public float getPathPercentX() {
        return pathPos.x;
    }
    @Override public float getPathPercentY() {
        return pathPos.y;
    }
    @Override public boolean getSpkerBtnState() {
        return spkerBtn.getSel();
    }
    @Override public boolean getVr3DBtnState() {
        return vr3dBtn.getSel();
    }
    @Override public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }
    @Override public boolean getSwCamBtnState() {
        return false;
    }
    @Override public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }
    /**
     * Returns the cycled mode 0..2 rather than a selection flag.
     */
    @Override public int getSpeedBtnState() {  return speedMode; }
    @Override public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeFld;
    }
    @Override public void setHandFlowBtnState(boolean enabled) {
        //  unused
    }
    @Override public void setPersonFlowBtnState(boolean enabled) {
        //  unused
    }
    @Override public void setSwCamBtnState(boolean enabled) {
        //  unused
    }
    /**
     * The pressed argument is ignored; each call starts a fresh down pulse.
     */
    @Override public void setDownBtnState(boolean pressed) {
        setUpDownBtnState(false);
    }
    /**
     * The pressed argument is ignored; each call starts a fresh up pulse.
     */
    @Override public void setUpBtnState(boolean pressed) {
        setUpDownBtnState(true);
    }
    private void setUpDownBtnState(boolean isUp) {
        // Starts a pulse and disables the button. The polling runnable clears the flag and
        // re-enables the button 1200 ms later, so getUpBtnState or getDownBtnState reports true
        // only inside that window.
        upDownTimerActive = true;
        upDownBtn.pressed = isUp;
        upDownBtn.setEnable(false);
    }
    @Override public void setHlBtnState(boolean enabled) {
        // Headless-related controls follow this flag: up/down and stop are shown only while it is
        // on, and takeoff and land are always hidden here.
        hlBtn.setSel(enabled);
        upDownBtn.setVisibility(enabled?VISIBLE:GONE);
        takeoffBtn.setVisibility(GONE);
        landBtn.setVisibility(GONE);
        stopBtn.setVisibility(enabled?VISIBLE:GONE);
        // Roll and speaker need both this flag and the power toggle, the same rule
        // setOnoffBtnState applies from the other side.
        rollBtn.setEnable(enabled && this.onoffBtn.getSel());
        spkerBtn.setEnable(enabled && this.onoffBtn.getSel());
        trSlider.setMiddleEyVl(enabled);
        trSlider.refresh();
    }
    @Override public void setOnoffBtnState(boolean enabled) {
        onoffBtn.setSel(enabled);
        // INVISIBLE rather than GONE keeps the panel in layout while hidden, so its margins and
        // measured position survive for setSclBtnState.
        ctrlPanel.setVisibility(enabled?VISIBLE: INVISIBLE);
        upDownBtn.setEnable(enabled);
        speedBtn.setEnable(enabled);
        hlBtn.setEnable(enabled);
        gyoBtn.setEnable(enabled);
        headlessBtn.setEnable(enabled);
        gyoCheckBtn.setEnable(enabled);
        pathBtn.setEnable(enabled);
        rollBtn.setEnable(enabled && hlBtn.getSel());
        spkerBtn.setEnable(enabled && hlBtn.getSel());
        // Powering on or off discards any drawn path and its position, turns off gyro mode (which
        // notifies the callback) and asks for the speaker to turn off. The null checks on callback
        // let this run during initViews.
        pathPos.x = pathPos.y = 0;
        pathView.clear();
        setGyoBtnState(false);
        requestSpkerState(false);
    }
    @Override public void setGyoBtnState(boolean enabled) {
        gyoBtn.setSel(enabled);
        // The stick slider reads gyroMode itself; refresh redraws it with the new mode before the
        // callback hears about the change.
        eaSlider.gyroMode = enabled;
        eaSlider.refresh();
        if (callback != null) {
            callback.onRotateToggle(this,enabled);
        }
    }
    public final void requestSpkerState(boolean state) {
        // The speaker button changes only when a callback exists and onMicToggle returns true;
        // otherwise its selection stays as it was.
        if (callback != null && callback.onMicToggle(state)) {
            setSpkerBtnState(state);
        }
    }
    @Override public void setMoreBtnState(boolean enabled) {
        moreBtn.setSel(enabled);
        moreLayout.setVisibility(enabled?VISIBLE:GONE);
    }
    public void setSclBtnState(boolean enabled) {
        sclBtn.setSel(enabled);
        // Selecting shows the value slider and moves the control panel down out of view;
        // deselecting moves it back under the top bar.
        sclSlider.setVisibility(sclBtn.getSel()?VISIBLE:GONE);
        boolean isToggle = sclBtn.getSel();
        // These are measured sizes, which Android reports as 0 before the first layout pass.
        float top_height   = topBar.getHeight() ;
        float bottom_height= this.getHeight() ;
        float left = ctrlPanel.getLeft();
        float top = ctrlPanel.getTop();

        // A hidden panel jumps straight to its target margins with no animation.
        if (ctrlPanel.getVisibility() != VISIBLE) {
            AndroidUtils.setFrameLayoutMargins(0.f, isToggle?bottom_height:top_height, ctrlPanel.getWidth(), ctrlPanel.getHeight(), ctrlPanel);
        } else {
            // The offsets are taken from the panel's current left and top. With a top bar 86 px
            // high, a view 720 px high and the panel top at 86, selecting passes y values 0 and
            // 634 and deselecting passes 634 and 0, over 200 ms.
            AnimUtil.animateMargins(0.0f-left
                     , 0.0f-left
                    , isToggle? (top_height-top) : (bottom_height-top)
                    , isToggle?(bottom_height-top) : (top_height-top)
                    , 200, ctrlPanel, null, new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation) {}
                        @Override public void onAnimationRepeat(Animation animation) {}
                    });
        }


    }
    @Override public void setMirrorBtnState(boolean enabled) {
        // Only notifies the callback; onClick is the path that also saves the mirror flag to
        // preferences.
        mirrorBtn.setSel(enabled);
        if (callback != null) {
            callback.onMirrorToggle(this,enabled);
        }
    }
    @Override public void setRollBtnState(boolean enabled) {
        rollBtn.setSel(enabled);
    }
    @Override public void setRecordText(String text) {
        recordText.setText(text);
    }
    @Override public void setVr3DBtnState(boolean enabled) {
        vr3dBtn.setSel(enabled);
        if (callback != null) {
            callback.onVr3dToggle(this,enabled);
        }
    }
    @Override public void setCtrlUdrlRLmode(boolean rlMode) {
        // Two sizes come from the area set by layoutSideControls. wh is 70% of the smaller of the
        // area height and half its width; trim sliders are kw = 0.74*wh wide and kh = kw*88/588
        // high.
        float    toubiao = 0.02f*viewHeight;
        float    mini_hp = viewHeight*0.13f;
        float    bottomHeight = viewHeight - topBarHeight;
        float    left,top;
        // At 1280x720: areaHeight is 633.6, so wh = min(633.6, 640)*0.7 = 443.52, kw ≈ 328.2 and
        // kh ≈ 49.1.
        float    wh=Math.min(areaHeight,areaWidth/2f)*0.7f;
        // Each stick takes one half of the area: sh = areaWidth/2 wide and sw = areaHeight high.
        // The left offset (viewWidth/2 - sh)/2 is therefore 0 when areaWidth equals viewWidth.
        float    sw = areaHeight;              //搖杆框height width = 越大越长
        float    sh = areaWidth/2;             //搖杆框height = 越大越长
        float    kh = 88.0f*(wh-wh*0.13f*2)/588.0f;    // 按键height = width *88/588
        float    kw = wh-wh*0.13f*2;               //按键width   = 越大越長
        // elevSlider is turned upright by a 270 degree rotation about its centre, so its visual
        // centre lands 0.7*kh + 40 px from the left edge in right-hand mode and from the right
        // edge otherwise. That is about 74 px at 1280x720, and it is shifted vertically by
        // wh*ofstScale.
        AndroidUtils.setFrameLayoutMargins(rlMode?-(kw/2)+ 0.7f*kh + 40.0f :viewWidth-(kw/2)-0.7f*kh - 40.0f  ,
                (bottomHeight-kh)/2+wh*ofstScale,kw,kh,elevSlider);
        elevSlider.setRotation(270);
        // Right-hand mode puts eaSlider on the left half and trSlider on the right half; the other
        // mode swaps them. The aileron and rudder trims swap with them, so each trim sits centred
        // under its stick's half.
        if (rlMode) {
            top = (bottomHeight-sw)/2;
            float y = (mini_hp-kh)/2;
            AndroidUtils.setFrameLayoutMargins((viewWidth/2 - sh)/2, top,sh,sw, eaSlider);
            AndroidUtils.setFrameLayoutMargins((viewWidth/2 - sh)/2+viewWidth/2, top,sh,sw, trSlider);
            // The trims sit near the bottom of the panel. At 1280x720 the aileron trim's left is
            // 320 - 164.1 = 155.9 and its top is 633.6 - 14.4 - 93.6 + 22.25 ≈ 547.9.
            AndroidUtils.setFrameLayoutMargins(viewWidth/4 - kw/2
                    , bottomHeight-toubiao - mini_hp + y, kw,kh, aileSlider);
            AndroidUtils.setFrameLayoutMargins(viewWidth/4 - kw/2 + (viewWidth/2)
                    , bottomHeight-toubiao - mini_hp + y, kw,kh, ruddSlider);
            eaSlider.setEnMg(new lxHraeSlider.EnableMargin(true,true,true,true));
            trSlider.setEnMg(new lxHraeSlider.EnableMargin(true,true,true,true));
        } else {
            top = (bottomHeight-sw)/2;
            left = (viewWidth/2-sh)/2;
            float y = (mini_hp-kh)/2;
            AndroidUtils.setFrameLayoutMargins(left, top, sh,sw, trSlider);
            AndroidUtils.setFrameLayoutMargins(left + viewWidth/2, top, sh,sw, eaSlider);
            AndroidUtils.setFrameLayoutMargins(viewWidth/4 - kw/2 , bottomHeight-toubiao - mini_hp + y
                    , kw,kh, ruddSlider);
            AndroidUtils.setFrameLayoutMargins(viewWidth/4 - kw/2 + (viewWidth/2)
                    , bottomHeight-toubiao - mini_hp + y, kw,kh, aileSlider);
            trSlider.setEnMg(new lxHraeSlider.EnableMargin(true,true,true,true));
            eaSlider.setEnMg(new lxHraeSlider.EnableMargin(true,true,true,true));
        }
    }
    @Override public void setSpkerBtnState(boolean state) {
        spkerBtn.setSel(state);
    }
    @Override public void setStopBtnState(boolean state) {
        stopBtn.setSel(state);
    }
    /**
     * Moves the elevator/aileron stick, not the path view.
     */
    @Override public void setPathPosition(float x, float y) {
        eaSlider.setPosition(x,y);
    }
    @Override public void setTrackingState(boolean state, boolean user) {
        long nowRecTime = System.currentTimeMillis();
        // User taps within one second of the last accepted toggle are dropped; calls with user
        // false always pass and also restart that window.
        if (user && (nowRecTime - lastRecordTime) < 1000) {
            return ;
        }
        lastRecordTime = nowRecTime;
        if (callback != null) {
            // The callback's return value replaces the requested state, so the button and timer
            // text follow what the callback reports.
            state = callback.onRecordToggle(this,state);
        }
        recordBtn.setSel(state);
        recordText.setVisibility(state?VISIBLE:GONE);
        // The timer text is reset both when starting and when stopping.
        recordText.setText("00:00");
    }
    @Override public void updateTuning(float value, int channel) {
        sclSlider.setValueAndTip(value,channel);
    }
    @Override public void resetState() {
        // Only a running loop (state 1) is asked to stop. The polling thread sees 2 after its
        // current sleep, exits and sets 0; nothing here starts it again.
        if (loopState == 0) return;
        if (loopState == 1) {
            loopState = 2;
        }
    }
    @Override public void setCompassMode(boolean mode) {
    }
    @Override public void refresh() {
        // Resets all three trims to 32 in both preferences and sliders, whatever the auto-save
        // setting; 32 is also the default loadUserData uses.
        PrefHelper.put(context, KEY_ELEV_TUN,32.0f);
        PrefHelper.put(context, KEY_AILE_TUN,32.0f);
        PrefHelper.put(context, KEY_RUDD_TUN,32.0f);
        elevSlider.setValue(32);
        aileSlider.setValue(32);
        ruddSlider.setValue(32);
    }
    @Override public void setAutoHold(boolean mode) {
        // Sets the selection without the onVr3dToggle callback that setVr3DBtnState sends.
        vr3dBtn.setSel(mode);
    }

    //  initViews
    public final void initViews(Context context) {
        // Children are built before setHlBtnState and setOnoffBtnState run, because those touch
        // panel, top bar and menu buttons. Build order also sets drawing order, so the more menu
        // draws above everything else.
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        initControls();
        initTopBar();       //  顶部彩条（含加减速按钮）
        initTimeText();
        initMoreMenu();     //   更多菜单
        // Starts with headless-related controls on and the panel powered off, which hides the
        // control panel and resets path and gyro state.
        setHlBtnState(true);
        setOnoffBtnState(false);

        //  polls button timeouts every 5 ms on the UI thread
        Thread  loopThread=new Thread(() -> {
            // One-element arrays let the posted runnables update the timestamps across ticks. Each
            // array keeps the last time its button was unselected, or inactive for the up/down
            // pulse.
            long[] upDownTime   = {0};
            long[] takeoffTime  = {0};
            long[] landTime     = {0};
            long[] stopTime     = {0};
            long[] rollShortTime= {0};
            long[] rollLongTime = {0};
            long[] gyoCheckTime = {0};

            // Set inside the thread, so loopState stays at its previous value until the thread
            // actually runs.
            loopState = 1;
            while (loopState == 1) {
                try  {
                    // Each 5 ms tick posts a runnable to the UI thread, so every button and flag
                    // change below happens on the UI thread. An interrupt ends the loop.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }

                final long now = System.currentTimeMillis();
                post(new Runnable() {
                    @Override
                    public void run() {
                        // While the pulse is inactive the start time tracks every tick, so it
                        // freezes at the moment setUpDownBtnState runs. A press at t=1000 is
                        // released at the first tick after about 2200.
                        if (upDownTimerActive) {
                            if (now - upDownTime[0] > 1200) {
                                upDownTimerActive = false;
                                upDownBtn.setEnable(true);
                            }
                        } else {
                            upDownTime[0] = now;
                        }
                        // Takeoff, land, stop and gyro-check selections clear themselves 1200 ms
                        // after being selected.
                        checkBtnTimeout(takeoffBtn,takeoffTime,1200);
                        checkBtnTimeout(landBtn,landTime,1200);
                        checkBtnTimeout(stopBtn,stopTime,1200);
                        // Once a roll direction is chosen, the 3 s timer is held fresh and a 500
                        // ms timer runs, so the roll button clears half a second after the
                        // direction was picked.
                        if (rollFlag != 0) {
                            rollLongTime[0] = now;
                            checkBtnTimeout(rollBtn,rollShortTime,500);
                        } else {
                            // Without a direction the 500 ms timer is held fresh; the 3000 ms
                            // check below then clears a roll button that stays armed for 3 s with
                            // no direction chosen.
                            rollShortTime[0]=now;
                        }
                        checkBtnTimeout(rollBtn,rollLongTime,3000);
                        checkBtnTimeout(gyoCheckBtn,gyoCheckTime,1200);
                    }
                });
            }
            // Marks the loop as ended once it exits, after a stop request or an interrupt.
            loopState=0;
        });

        // Each instance starts its own thread; it runs until resetState or an interrupt stops it.
        loopThread.start();



        //  set initialized state flag
        initialized = true;
    }
    @Override public void onPathChanged(lxPathView src, PointF pos) {
        // The x value is scaled by 0.04 and clamped to -1..1 before halving, while y is only
        // scaled by 0.02. pos.x = 10 gives 0.2 and pos.x = 30 gives 1.2, clamped to 1, then 0.5;
        // pos.y = 30 gives 0.6.
        pathPos.set(getVl(pos.x/20.0f*0.8f)*0.5f,pos.y/20.0f*0.8f*0.5f);
    }
    /**
     * Clamps to -1..1; NaN passes through unchanged because both comparisons are false for it.
     */
    public final float getVl(float sf){
        if(sf<-1){sf=-1;}
        if(sf>1){sf=1;}
        return sf;
    }

    @Override public void onSliderChanged(lgCarSlider source, float value) {
        // Values are saved only while the auto-save preference is on, and it counts as on when
        // unset. Events from sliders other than the three trims are ignored.
        if (source == null || context == null) return;
        boolean autoSave = (boolean) PrefHelper.get(context, KEY_AUTO_SAVE,true);
        if (autoSave) {
            if (source == elevSlider) {
                PrefHelper.put(context, KEY_ELEV_TUN,value);
            } else if(source == aileSlider) {
                PrefHelper.put(context, KEY_AILE_TUN,value);
            } else if (source == ruddSlider) {
                PrefHelper.put(context, KEY_RUDD_TUN,value);
            }
        }
    }
    @Override public void setLayoutParams(ViewGroup.LayoutParams lp) {
        // The size is stored before the initialized check, so calls made during construction still
        // record it.
        super.setLayoutParams(lp);
        viewWidth   = lp.width;
        viewHeight  = lp.height;
        if (!initialized) return;   //  dismiss not initialized case
        WindowManager wm =
                (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation comes from the default display rather than the view.
        int rotation = wm.getDefaultDisplay().getRotation();
        // Order matters: layoutTopBar sets topBarHeight for layoutSideControls, which sets
        // areaWidth and areaHeight for the setCtrlUdrlRLmode call inside loadUserData.
        layoutTopBar();         //  顶部框 按钮位置
        layoutTimeText();       //  顶部时间
        layoutSideControls();   //  摇杆布局处理
        layoutMoreLayout(rotation);
        loadUserData();
    }
    @Override public void setPathBtnState(boolean enabled) {
        // Each call clears the drawn path and its position, whether turning on or off; the
        // elevator/aileron stick is hidden while path mode is on or the panel is powered off.
        pathBtn.setSel(enabled);
        pathView.setVisibility(pathBtn.getSel()?VISIBLE: GONE);
        pathView.clear();
        pathPos.x = pathPos.y = 0;
        eaSlider.setVisibility((!pathBtn.getSel() && onoffBtn.getSel())?VISIBLE:GONE);
    }

    /**
     * Each add helper creates a child, wires the given listener and appends it to parent, so later
     * calls draw on top within the same FrameLayout.
     */
    public final ImageView addImageView(Context context,FrameLayout parent,int id) {
        ImageView   imageView = new ImageView(context);
        imageView.setBackgroundResource(id);
        parent.addView(imageView);
        return  imageView;
    }

    public final lgCarSlider addCarSlider(Context context, FrameLayout parent, lgCarSlider.SliderListener handler) {
        lgCarSlider    slider = new lgCarSlider(context);
        slider.listener = handler;
        parent.addView(slider);
        return  slider;
    }
    public final lxPathView addPathView(Context context, FrameLayout parent, lxPathView.PathListener handler) {
        lxPathView  pathView = new lxPathView(context);
        pathView.listener = handler;
        parent.addView(pathView);
        return  pathView;
    }

    public final lxHraeSlider addHraeSlider(Context context, FrameLayout parent
            , float rang , float offsetRang, lxHraeSlider.SliderListener handler) {
        lxHraeSlider    slider = new lxHraeSlider(context);
        // The same pair is passed as both range and offset range.
        slider.setRange(rang,offsetRang);
        slider.setOffsetRange(rang,offsetRang);
        slider.setBgImg(R.mipmap.controlpad_nor);
        slider.setThImg(R.mipmap.controlpad_spot_nor);
        // The stick's offset uses ofstScale as it is at creation; the float is copied into the
        // Offset, so later changes to the static do not reach existing sliders.
        slider.setOfst(new lxHraeSlider.Offset(0, ofstScale));
        slider.listener=handler;
        parent.addView(slider);
        return slider;
    }

    public final lxSclSlider addSclSlider(Context context, FrameLayout parent){
        lxSclSlider    slider = new lxSclSlider(context);
        parent.addView(slider);
        return slider;
    }

    public final FrameLayout addColorLayout(Context context, FrameLayout parent, int color) {
        FrameLayout frameLayout =  new FrameLayout(context);
        frameLayout.setBackgroundColor(color);
        parent.addView(frameLayout);
        return frameLayout;
    }

    public final lxBtn addTextBtn(Context context, FrameLayout parent
            , boolean check, View.OnClickListener handler
            , String text, int id0, int id1) {
        lxBtn button = new lxBtn(context);
        button.setText(text);
        button.setPadding(0,0,0,0);
        button.setStyle(false,check,id0,id1);
        button.setOnClickListener(handler);
        parent.addView(button);
        return button;
    }
    public final lxBtn addBtn(Context context, FrameLayout parent
            , boolean check, View.OnClickListener handler, int id0, int id1) {
        lxBtn   button = new lxBtn(context);
        button.setSelAndMode(false,check,id0,id1);
        button.setOnClickListener(handler);
        parent.addView(button);
        return  button;
    }

    //  initMoreMenu
    public final void initMoreMenu() {
        // The dark fill is replaced by the menu background image at the end of this method. Its
        // buttons are positioned by layoutMoreLayout.
        moreLayout = addColorLayout(context,this, 0xFF333333);
        moreLayout.setVisibility(GONE);

        vr3dBtn     = addBtn(context, moreLayout, true, this,R.mipmap.d3_nor,R.mipmap.d3_sel);
        gyoBtn      = addBtn(context, moreLayout, true, this,R.mipmap.gravity_nor,R.mipmap.gravity_sel);
        gestureBtn  = addBtn(context, moreLayout, true, this,R.mipmap.gesture_off,R.mipmap.gesture_on);
        pathBtn     = addBtn(context, moreLayout, true, this, R.mipmap.path_off,R.mipmap.path_on);
        rollBtn     = addBtn(context, moreLayout, true, this, R.mipmap.roll360_nor,R.mipmap.roll360_sel);
        spkerBtn    = addBtn(context, moreLayout, true, this, R.mipmap.voice_btn_nor,R.mipmap.voice_btn_pre);

        gestureBtn.setSel(false);
        moreLayout.setBackgroundResource(R.mipmap.more_view_bg);
    }
    //  initTimeText
    public final void initTimeText() {
        // Hidden until setTrackingState shows it while recording.
        recordText = new TextView(context);
        recordText.setText("00:00");
        recordText.setTextColor(Color.RED);
        recordText.setVisibility(GONE);
        addView(recordText);
    }
    //  initTopBar
    public final void initTopBar() {
        // Transparent container. sclBtn is hidden below and is not placed by layoutTopBar; the
        // other buttons appear in its row order.
        topBar = addColorLayout(context, this, 0);
        topBarImg = addImageView(context, topBar, R.mipmap.topbtmimg);
        topBarImg.setVisibility(GONE);
        backBtn     = addBtn(context, topBar, false, this,R.mipmap.back_ctrl_nor,R.mipmap.back_ctrl_sel);
        photoBtn    = addBtn(context, topBar, false, this,R.mipmap.photo_nor,R.mipmap.photo_sel);
        recordBtn   = addBtn(context, topBar, true, this,R.mipmap.record_off,R.mipmap.record_press);
        speedBtn    = addBtn(context, topBar, false, this,R.mipmap.ctrl_speed_30,R.mipmap.ctrl_speed_30);
        filesBtn    = addBtn(context, topBar, false, this,R.mipmap.files_off,R.mipmap.files_press);
        hlBtn       = addBtn(context, topBar, true, this,R.mipmap.hl_nor,R.mipmap.hl_sel);
        headlessBtn = addBtn(context, topBar, true, this,R.mipmap.nohead_nor,R.mipmap.nohead_sel);
        onoffBtn    = addBtn(context, topBar, true, this,R.mipmap.ctrl_off_btn_1, R.mipmap.ctrl_on_btn_1);
        moreBtn     = addBtn(context, topBar, true, this,R.mipmap.ctrl_menu_btn_0, R.mipmap.ctrl_menu_btn_1);
        gyoCheckBtn = addBtn(context, topBar, true, this,R.mipmap.checkout_nor,R.mipmap.checkout_sel);
        sclBtn      = addBtn(context, topBar, true, this,R.mipmap.btn_scl1, R.mipmap.btn_scl_pre1);
        mirrorBtn   = addBtn(context, topBar,  true, this, R.mipmap.rev_nor,R.mipmap.rev_sel);
        mvBtn       = addBtn(context, topBar,  false, this, R.mipmap.mv_nor,R.mipmap.mv_sel);
        sclBtn.setVisibility(GONE);
    }

    public final void initControls(){
        // Added directly to this view before ctrlPanel, so the control panel draws over the value
        // slider.
        sclSlider = addSclSlider(context,this);
        sclSlider.listener=this;
        sclSlider.setVisibility(GONE);
        // The panel is transparent. Inside it, pathView is added first and draws beneath the
        // sticks, trims and action buttons.
        ctrlPanel = addColorLayout(context, this,0);
        pathView = addPathView(context,ctrlPanel,this);
        trSlider = addHraeSlider(context, ctrlPanel,0,100,this);
        eaSlider = addHraeSlider(context, ctrlPanel,0,100,this);
        trSlider.setAlpha(0.6f);
        eaSlider.setAlpha(0.6f);
        elevSlider = addCarSlider(context, ctrlPanel, this);
        aileSlider = addCarSlider(context, ctrlPanel,this);
        ruddSlider = addCarSlider(context, ctrlPanel,this);
        upDownBtn = addBtn(context,ctrlPanel,false,this, R.mipmap.updn_btn_nor, R.mipmap.updn_btn_sel);
        takeoffBtn = addBtn(context,ctrlPanel,true,this,R.mipmap.takeoff_btn_nor,R.mipmap.takeoff_btn_pre);
        landBtn = addBtn(context,ctrlPanel,true,this,R.mipmap.land_btn_nor,R.mipmap.land_btn_pre);
        stopBtn = addBtn(context,ctrlPanel,true,this,R.mipmap.stop_btn_nor,R.mipmap.stop_btn_pre);
        // The trim sliders and path view start hidden; setPathBtnState is the method here that
        // shows the path view.
        elevSlider.setVisibility(GONE);
        aileSlider.setVisibility(GONE);
        ruddSlider.setVisibility(GONE);
        pathView.setVisibility(GONE);
    }

    /**
     * Sizes the value slider, fills the control panel below the top bar with the path view, and
     * stacks the up/down, stop, takeoff and land buttons in a left column.
     */
    public final void layoutSideControls() {
        //  sliders and buttons
        float    toubiao = 0.02f*viewHeight;
        // At 1280x720: toubiao is 14.4, mini_hp 86.4, and the panel fills 1280x633.6 below the
        // 86.4 px top bar.
        float    mini_hp = viewHeight*0.12f;
        float    bottomHeight = viewHeight - topBarHeight;
        areaWidth = viewWidth;
        areaHeight = bottomHeight;
        // The value slider is laid out as a horizontal bar, then rotated 270 degrees about its
        // centre. At 1280x720 that centre sits at x ≈ 1107 and y = 360.
        AndroidUtils.setFrameLayoutMargins(viewWidth-3*toubiao-mini_hp-(viewHeight*0.6f)/2 - mini_hp/2
                ,(viewHeight - mini_hp) / 2, viewHeight*0.6f, mini_hp, sclSlider);
        sclSlider.setRotation(270);
        AndroidUtils.setFrameLayoutMargins(0.f, topBarHeight, viewWidth, bottomHeight,ctrlPanel);
        AndroidUtils.setFrameLayoutMargins(0.f, 0.f, viewWidth, bottomHeight,pathView);
        // The buttons are centred in a column 1/12 of the view wide (left ≈ 10.1 at 1280 px) and
        // stacked mini_hp apart, starting toubiao below the panel top.
        AndroidUtils.setFrameLayoutMargins((viewWidth/12-mini_hp)/2, toubiao, mini_hp, mini_hp,upDownBtn);
        AndroidUtils.setFrameLayoutMargins((viewWidth/12-mini_hp)/2, toubiao+mini_hp, mini_hp, mini_hp,stopBtn);
        AndroidUtils.setFrameLayoutMargins((viewWidth/12-mini_hp)/2, toubiao+mini_hp*2, mini_hp, mini_hp,takeoffBtn);
        AndroidUtils.setFrameLayoutMargins((viewWidth/12-mini_hp)/2, toubiao+mini_hp*3, mini_hp, mini_hp,landBtn);
    }

    public final void layoutTimeText() {
        // The box is 3.5 text-heights wide and centred horizontally, with text at 70% of its
        // height. At 720 px high: side 36, box 126x36 at left 577, top 97.2, text 25.2 px.
        float   side = viewHeight*0.05f;
        AndroidUtils.setFrameLayoutMargins(
                (viewWidth - side*3.5f)/2,viewHeight*0.135f,side*3.5f,side,recordText);
        recordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,side*0.7f);
    }

    public final void layoutMoreLayout(int rotation) {
        // The menu has six slots when the roll button is visible and five otherwise; the rotation
        // argument does not affect the layout.
        boolean threeD = rollBtn.getVisibility() == VISIBLE;
        float   side = viewHeight*0.12f;
        float   swap = side*1.0f;
        float   minTop = viewHeight*0.13f;
        float   width = swap*5;
        float   height = side*93/80;
        // swap equals side, so the margin is 0 and buttons sit edge to edge. The menu is
        // side*93/80 high, with buttons along its bottom edge.
        float   margin = (swap-side)/2;
        if(threeD){
            width = swap*6;
        }

        // At 720 px high: side 86.4, height 100.44, button top 14.04 and width 518.4 with six
        // slots, right-aligned 17.28 px from the edge and 93.6 px from the top.
        AndroidUtils.setFrameLayoutMargins(viewWidth - width - Math.max(0, side*0.2f), minTop, width, height, moreLayout);

        float   top = height-side;
        float   x = 0;
        // Slot order is gyro, gesture, path, speaker, 3D and then roll.
        AndroidUtils.setFrameLayoutMargins(x+margin, top, side, side, gyoBtn);

        x += swap;
        AndroidUtils.setFrameLayoutMargins(x+margin, top, side, side,gestureBtn);

        x += swap;
        AndroidUtils.setFrameLayoutMargins(x+margin, top, side, side,pathBtn);

        x += swap;
        AndroidUtils.setFrameLayoutMargins(x+margin, top, side, side,spkerBtn);

        x += swap;
        AndroidUtils.setFrameLayoutMargins(x+margin, top, side, side,vr3dBtn);

        x += swap;
        if(threeD){
            AndroidUtils.setFrameLayoutMargins(x+margin, top, side, side,rollBtn);
        }
    }

    public final void layoutTopBar() {
        float     mini_hp = viewHeight*0.12f;
        // The top bar frame is taller than topBarHeight; the extra strip below the buttons is
        // where topBarImg is placed.
        float     top_bar_height = mini_hp+0.11702128f*mini_hp;
        float     toubiaoliandu = mini_hp;
        topBarHeight = toubiaoliandu;
        AndroidUtils.setFrameLayoutMargins(0.f, 0.f, viewWidth, top_bar_height,topBar);
        // Each button gets a slot max(width/12, bar height) wide and is centred in it by btnSpace.
        // At 1280x720 that gives slots of 106.67 and btnSpace 10.13.
        float panelWidth = Math.max(viewWidth/12.f, topBarHeight);
        float btnSpace = (panelWidth - toubiaoliandu)/2;
        float x;
        float y = 0;
        AndroidUtils.setFrameLayoutMargins(topBarHeight, topBarHeight,viewWidth-2*topBarHeight, 0.11702128f*toubiaoliandu,topBarImg);
        x = 0.f;
        // Eleven buttons fill slots 0 to 10 from the left; at 1280 px wide the mirror button's
        // left is about 1076.8.
        AndroidUtils.setFrameLayoutMargins(x+btnSpace, y, toubiaoliandu, toubiaoliandu,backBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth+btnSpace, y, toubiaoliandu, toubiaoliandu,photoBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*2+btnSpace, y, toubiaoliandu, toubiaoliandu,recordBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*3+btnSpace, y, toubiaoliandu, toubiaoliandu,filesBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*4+btnSpace, y, toubiaoliandu, toubiaoliandu, onoffBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*5+btnSpace, y, toubiaoliandu, toubiaoliandu, hlBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*6+btnSpace, y, toubiaoliandu, toubiaoliandu, speedBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*7+btnSpace, y, toubiaoliandu, toubiaoliandu, headlessBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*8+btnSpace, y, toubiaoliandu, toubiaoliandu, gyoCheckBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*9+btnSpace, y, toubiaoliandu, toubiaoliandu, mvBtn);
        AndroidUtils.setFrameLayoutMargins(x+panelWidth*10+btnSpace, y, toubiaoliandu, toubiaoliandu, mirrorBtn);
        // The more button is right-aligned with the same inner spacing, at about 1183.5 when 1280
        // px wide.
        AndroidUtils.setFrameLayoutMargins(viewWidth - toubiaoliandu-btnSpace, y, toubiaoliandu, toubiaoliandu, moreBtn);

    }

    public final void checkBtnTimeout(lxBtn btn, long[] state, long timeout) {
        // state[0] holds the last time the button was seen unselected. Once it has stayed selected
        // longer than the timeout, resetBtn clears it, with 5 ms tick granularity.
        if (btn == null || state == null) return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if (now - state[0] > timeout) {
                resetBtn(btn);
            }
        } else {
            state[0] = now;
        }
    }

    public final void resetBtn(lxBtn btn) {
        if (btn == null) return;
        // Clearing the roll button also clears the chosen direction, so onHraeChanged can pick a
        // new one the next time roll is armed.
        if (btn == rollBtn) {
            rollFlag = 0;
        }
        btn.setSel(false);
    }
    public final void loadUserData(){
        // With auto-save off, stored trims are ignored and every trim starts at 32.
        boolean autoSave = (boolean) PrefHelper.get(context, KEY_AUTO_SAVE,true);
        float def = 32.0f;
        float elevTrim = (float) PrefHelper.get(context, KEY_ELEV_TUN, def);
        float aileTrim = (float) PrefHelper.get(context, KEY_AILE_TUN, def);
        float ruddTrim = (float) PrefHelper.get(context, KEY_RUDD_TUN, def);
        boolean rlHand = (boolean) PrefHelper.get(context, KEY_RL_HAND, false);
        boolean udrlMode = (boolean) PrefHelper.get(context, KEY_UDRL_MODE, false);
        boolean mirror = (boolean) PrefHelper.get(context, KEY_MIRROR_FLD_MC, false);
        // Runs before the trim values are set, using the area sizes from layoutSideControls.
        setCtrlUdrlRLmode(rlHand);  //  切换 RL
        elevSlider.setValue(autoSave?elevTrim: 32);
        aileSlider.setValue(autoSave?aileTrim: 32);
        ruddSlider.setValue(autoSave?ruddTrim: 32);
        // The UDRL mode flag hides both sticks when set.
        trSlider.setbHidden(udrlMode);
        eaSlider.setbHidden(udrlMode);
        // Restores mirror through setMirrorBtnState, so the callback hears the saved value on
        // every layout.
        setMirrorBtnState(mirror);
    }

    @Override public void onClick(View view) {
        // Views that are not lxBtn are ignored.
        if (!(view instanceof lxBtn)) return;
        lxBtn btn = (lxBtn) view;

        if (btn == rollBtn) {
            //  3D Flip
            btn.toggleSel();
        } else if (btn == upDownBtn) {
            //  Up/Down
            setUpDownBtnState(!btn.pressed);
        } else if (btn == takeoffBtn) {
            // Takeoff, land and stop only toggle here; the polling loop clears them 1200 ms later.
            btn.toggleSel();
        } else if (btn == landBtn) {
            btn.toggleSel();
        } else if (btn == stopBtn) {
            btn.toggleSel();
        } else if (btn == backBtn) {
            if (callback != null) {
                callback.onExit(this);
            }
        } else if (btn == photoBtn) {
            if (callback!= null) {
                callback.onSnapshotClick(this);
            }
        } else if (btn == recordBtn) {
            // Passes user true, so rapid taps are debounced.
            setTrackingState(!btn.getSel(),true);
        } else if (btn == pathBtn) {
            // Path, gyro and speaker modes are kept exclusive: choosing one of them turns the
            // other two off. The speaker change still depends on the callback accepting it.
            requestSpkerState(false);
            setPathBtnState(!btn.getSel());
            setGyoBtnState(false);
        } else if (btn == speedBtn) {
            // Advances and wraps the speed mode through setSpeedMode.
            setSpeedMode(speedMode + 1);
        } else if (btn == filesBtn) {
            if (callback!= null) {
                callback.onFilesClick(this);
            }
        } else if (btn == hlBtn) {
            setHlBtnState(!btn.getSel());
            // Any change to the headless-related controls also asks the speaker to turn off.
            requestSpkerState(false);
        } else if (btn == gyoBtn) {
            requestSpkerState(false);
            setGyoBtnState(!btn.getSel());
            setPathBtnState(false);
        } else if (btn == onoffBtn) {
            setOnoffBtnState(!btn.getSel());
        } else if (btn == moreBtn) {
            setMoreBtnState(!btn.getSel());
        } else if (btn == mirrorBtn) {
            setMirrorBtnState(!btn.getSel());
            // Clicks are the path that saves the mirror flag, which loadUserData restores.
            PrefHelper.put(context, KEY_MIRROR_FLD_MC,mirrorBtn.getSel());

        } else if (btn == vr3dBtn) {
            setVr3DBtnState(!btn.getSel());
        } else if (btn == headlessBtn) {
            btn.toggleSel();
        } else if (btn == gyoCheckBtn) {
            // Toggling gyro-check also resets all trims to 32 via refresh; the polling loop clears
            // the selection after 1200 ms.
            btn.toggleSel();
            refresh();
        } else if (btn == sclBtn) {
            setSclBtnState(!btn.getSel());
        } else if (btn == gestureBtn) {
            btn.toggleSel();
        } else if (btn == mvBtn) {
            // Closes the menu and the value slider before handing off to the callback.
            setMoreBtnState(false);
            setSclBtnState(false);
            if (callback!= null) {
                callback.onSideSlideLeft(this);
            }
        } else if (btn == spkerBtn) {
            // Gyro and path are turned off first; the speaker then changes only if the callback
            // accepts the new state.
            setGyoBtnState(false);
            setPathBtnState(false);
            requestSpkerState(!spkerBtn.getSel());
        }
    }

    @Override public void onStateChanged(lxSclSlider source, int state) {
        if (callback != null) {
            // The state argument is ignored; the callback receives the slider's current value.
            callback.onScaleChange(this, source.getValue());
        }
    }

    @Override public void onHraeChanged(lxHraeSlider src, lxHraeSlider.Info info) {
        if (src == null) return;
        // A direction is chosen once per arming: only eaSlider events count, and only while the
        // roll button is selected and no direction is set yet. The x axis is checked first, so a
        // diagonal push picks ±1.
        if (src == eaSlider && rollBtn.getSel() && rollFlag == 0) {
            // A deviation must exceed 0.25. percentX 0.8 gives rollFlag 1; percentX 0.6 with
            // percentY 0.1 gives -2; exactly 0.75 gives no direction.
            if (Math.abs(eaSlider.getPercentX()-0.5f) > 0.25f) {
                rollFlag = eaSlider.getPercentX()-0.5f>0 ? 1: -1;
            } else if (Math.abs(eaSlider.getPercentY()-0.5f) > 0.25f) {
                rollFlag = eaSlider.getPercentY()-0.5f>0 ? 2: -2;
            }
        }
    }

    /**
     * Set by setUpDownBtnState and cleared by the polling runnable; both run on the UI thread.
     */
    public boolean upDownTimerActive=false;

}
