/*
 * Defines an abstract FrameLayout base for control views: a set of getters and setters for button
 * states, slider and tuning percentages, path position and view type, plus a public callback
 * field. lxCtrlView extends it and implements each abstract method by passing the call to child
 * views that are also lxBasicView instances. Callers can therefore work through this one type
 * whichever child is showing. Shared key strings and default numbers are kept here as constants.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Being abstract, it cannot be inflated or constructed directly; a concrete subclass must
 * implement every abstract method below before it can be instantiated.
 */
abstract public class lxBasicView extends FrameLayout {

    // config keys;
    public static final String KEY_SET_WIFI = "UserDataSetWiFi";
    /**
     * Subclasses inherit these public static keys and can refer to them unqualified; nothing in
     * this class reads them.
     */
    public static final String KEY_REV_STATE = "UserDataRevState";
    public static final String KEY_AUTO_SAVE = "UserDataAudoSave";
    public static final String KEY_RL_HAND = "UserDataRLHand";
    public static final String KEY_LANGUAGE = "UserDataLanguage";
    public static final String KEY_UDRL_MODE = "UserDataUdrlMode";
    public static final String KEY_MIRROR_FLD_MC = "UserDataMirrorFldMc";
    public static final String KEY_MIRROR_UAV_MC = "UserDataMirrorUavMc";
    public static final String KEY_MIRROR_UAV_JC = "UserDataMirrorUavJc";
    public static final String KEY_RUDD_TUN = "UserDataRUDDTun";
    public static final String KEY_ELEV_TUN = "UserDataELEVTun";
    public static final String KEY_AILE_TUN = "UserDataAILETun";

    // constants;
    public static final int DEFAULT_PERCENT = 100;
    /**
     * Plain int defaults inherited by every subclass; lxCtrlView's own fallbacks do not use them
     * and return 0.5f, 0.0f, 0, false or true instead.
     */
    public static final int DEFAULT_FLAG = 0;

    // virtual methods;
    abstract public boolean      dispatchBackKey(boolean enabled);
    /**
     * lxCtrlView forwards a speed mode only to the child registered for its current type, not to
     * the other children.
     */
    abstract public void         setSpeedMode(int speed);
    abstract public void         refresh();
    /**
     * Percentage getters return float; lxCtrlView falls back to 0.5f for the tuning and slider
     * ones and 0.0f for the path ones when it has no current child.
     */
    abstract public float        getATuningVpercent();
    abstract public boolean      getBackBtnState();
    abstract public boolean      getDownBtnState();
    abstract public float        getETuningVpercent();
    abstract public float        getEaSliderXpercent();
    abstract public float        getEaSliderYpercent();
    abstract public boolean      getGestureBtnState();
    abstract public boolean      getGyoBtnState();
    abstract public boolean      getGyoCheckBtnState();
    abstract public boolean      getHandFlowState();
    abstract public boolean      getHeadlessBtnState();
    abstract public boolean      getHlBtnState();
    abstract public boolean      getMirrorBtnState();
    abstract public boolean      getMoreBtnState();
    abstract public boolean      getOnoffBtnState();
    abstract public boolean      getPathBtnState();
    abstract public float        getPathPercentX();
    abstract public float        getPathPercentY();
    abstract public float        getRTuningVpercent();
    abstract public boolean      getRecordBtnState();
    abstract public boolean      getRollBtnState();
    abstract public int          getSpeedBtnState();
    /**
     * lxCtrlView answers this from the first child found in its map rather than from its current
     * child.
     */
    abstract public boolean      getSpkerBtnState();
    abstract public boolean      getStopBtnState();
    abstract public boolean      getSwCamBtnState();
    abstract public float        getTTuningVpercent();
    abstract public float        getTrSliderXpercent();
    abstract public float        getTrSliderYpercent();
    abstract public boolean      getUpBtnState();
    /**
     * lxCtrlView.setViewType compares each child's result here with the requested type to decide
     * which child is shown, so an implementation should return the type it is registered under.
     */
    abstract public lxCtrlView.ViewType getViewType();
    abstract public boolean      getVr3DBtnState();
    abstract public int          getXyRollFlag();
    abstract public void         setPathPosition(float x, float y);
    abstract public void         setTrackingState(boolean state, boolean user);
    /**
     * lxCtrlView sends tuning updates to every child, not only the current one.
     */
    abstract public void         updateTuning(float atune, int flag);
    abstract public void         resetState();
    abstract public void         setCompassMode(boolean enable);
    abstract public void         setAutoHold(boolean enable);
    abstract public void         setCtrlUdrlRLmode(boolean reverse);
    abstract public void         setDeviceOrientation(int degree);
    abstract public void         setDownBtnState(boolean enabled);
    abstract public void         setGyoBtnState(boolean enabled);
    abstract public void         setHandFlowBtnState(boolean enabled);
    abstract public void         setHlBtnState(boolean enabled);
    abstract public void         setMirrorBtnState(boolean enabled);
    abstract public void         setMoreBtnState(boolean enabled);
    abstract public void         setOnoffBtnState(boolean enabled);
    abstract public void         setPathBtnState(boolean enabled);
    abstract public void         setPersonFlowBtnState(boolean enabled);
    abstract public void         setRecordText(String text);
    abstract public void         setRollBtnState(boolean enabled);
    abstract public void         setSpkerBtnState(boolean enabled);
    abstract public void         setStopBtnState(boolean enabled);
    abstract public void         setSwCamBtnState(boolean enabled);
    abstract public void         setUpBtnState(boolean enabled);
    abstract public void         setVr3DBtnState(boolean enabled);

    // constructors;
    public lxBasicView(@NonNull Context context) {
        // Constructors only pass arguments to FrameLayout; lxCtrlView builds its children after
        // each of them returns.
        super(context);
    }

    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument form lets a style attribute apply; the callback field stays null until
     * lxCtrlView.setViewType assigns it.
     */
    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // public fields;
    public lxCtrlView.ViewCallback callback = null;
}
