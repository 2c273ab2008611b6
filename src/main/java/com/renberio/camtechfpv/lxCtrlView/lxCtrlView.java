/*
 * Routes every control-view call to the child views it owns, so callers deal with one object while
 * the visible child can change. Each constructor runs initViews, which rebuilds viewMap with a
 * single child keyed by elxCtrlViewTypeFld, attaches it to this layout and selects it with
 * setViewType. Only after that does initViews set initialized. Most overrides lock viewMap, look
 * up the child for currentType and forward the call, returning a fixed default when no child
 * matches. refresh, updateTuning, setSpkerBtnState and setLayoutParams instead reach every child,
 * and getSpkerBtnState reads whichever child comes first. setViewType and setCallback decide which
 * child is visible and which one holds the callback.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import unnamed.AndroidUtils;

/**
 * Extends lxBasicView itself, so it can stand wherever a single control view is expected while the
 * real work is done by its children.
 */
public class lxCtrlView extends lxBasicView {

    // local fields;
    public ViewType currentType = ViewType.elxCtrlViewTypeNil;
    /**
     * Children keyed by type; the map also serves as the lock for every child call and for the
     * write to currentType in setViewType, so code that changes the map or currentType should hold
     * the same lock.
     */
    public final Map<ViewType, lxBasicView> viewMap = new HashMap<>();
    /**
     * Set from the constructor argument in initViews and used there to build the children.
     */
    public Context context = null;
    /**
     * Stays false until initViews has finished, so setLayoutParams skips resizing children while
     * they are being set up.
     */
    public boolean initialized = false;

    // virtual methods;
    @Override
    public boolean dispatchBackKey(boolean enabled) {
        // Returns false when no child is registered for currentType, for example while currentType
        // still holds its initial value elxCtrlViewTypeNil.
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.dispatchBackKey(enabled);
        }
    }

    @Override
    public void setSpeedMode(int speed) {
        synchronized (viewMap) {
            // Drops the call when no child matches currentType; every single-target setter below
            // follows this forward-or-ignore shape.
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setSpeedMode(speed);
            }
        }
    }

    @Override
    public void refresh() {
        synchronized (viewMap) {
            // Refreshes hidden children too, not only the one selected by currentType.
            for (ViewType viewType: viewMap.keySet()) {
                lxBasicView view = viewMap.get(viewType);
                if (view != null) {
                    view.refresh();
                }
            }
        }
    }

    @Override
    public float getATuningVpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            // 0.5f is the fallback for all tuning and slider getters; the path getters fall back
            // to 0.0f and the int getters to 0.
            if (view == null) return 0.5f;
            else return view.getATuningVpercent();
        }
    }

    @Override
    public boolean getBackBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getBackBtnState();
        }
    }

    @Override
    public boolean getDownBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getDownBtnState();
        }
    }

    @Override
    public float getETuningVpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getETuningVpercent();
        }
    }

    @Override
    public float getEaSliderXpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getEaSliderXpercent();
        }
    }

    @Override
    public float getEaSliderYpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getEaSliderYpercent();
        }
    }

    @Override
    public boolean getGestureBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getGestureBtnState();
        }
    }

    @Override
    public boolean getGyoBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getGyoBtnState();
        }
    }

    @Override
    public boolean getGyoCheckBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getGyoCheckBtnState();
        }
    }

    @Override
    public boolean getHandFlowState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getHandFlowState();
        }
    }

    @Override
    public boolean getHeadlessBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getHeadlessBtnState();
        }
    }

    @Override
    public boolean getHlBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            // The only boolean getter whose fallback is true rather than false when no current
            // child exists.
            if (view == null) return true;
            else return view.getHlBtnState();
        }
    }

    @Override
    public boolean getMirrorBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getMirrorBtnState();
        }
    }

    @Override
    public boolean getMoreBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getMoreBtnState();
        }
    }

    @Override
    public boolean getOnoffBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getOnoffBtnState();
        }
    }

    @Override
    public boolean getPathBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getPathBtnState();
        }
    }

    @Override
    public float getPathPercentX() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            // Path coordinates default to 0.0f, unlike the 0.5f used for sliders and tunings.
            if (view == null) return 0.0f;
            else return view.getPathPercentX();
        }
    }

    @Override
    public float getPathPercentY() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.0f;
            else return view.getPathPercentY();
        }
    }

    @Override
    public float getRTuningVpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getRTuningVpercent();
        }
    }

    @Override
    public boolean getRecordBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getRecordBtnState();
        }
    }

    @Override
    public boolean getRollBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getRollBtnState();
        }
    }

    @Override
    public int getSpeedBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            // Speed state falls back to 0 with no current child, the same default getXyRollFlag
            // uses.
            if (view == null) return 0;
            else return view.getSpeedBtnState();
        }
    }

    @Override
    public boolean getSpkerBtnState() {
        synchronized (viewMap) {
            // Unlike the other getters, this ignores currentType and returns the state of the
            // first non-null child that HashMap iteration yields; with only the child built in
            // initViews, that is the elxCtrlViewTypeFld child.
            for (ViewType viewType: viewMap.keySet()) {
                final lxBasicView view = viewMap.get(viewType);
                if (view != null) return view.getSpkerBtnState();
            }
            // Reached only when the map is empty or holds nothing but null values.
            return false;
        }
    }

    @Override
    public boolean getStopBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getStopBtnState();
        }
    }

    @Override
    public boolean getSwCamBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getSwCamBtnState();
        }
    }

    @Override
    public float getTTuningVpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getTTuningVpercent();
        }
    }

    @Override
    public float getTrSliderXpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getTrSliderXpercent();
        }
    }

    @Override
    public float getTrSliderYpercent() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0.5f;
            else return view.getTrSliderYpercent();
        }
    }

    @Override
    public boolean getUpBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getUpBtnState();
        }
    }

    @Override
    public ViewType getViewType() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            // Returns the child's own answer rather than currentType; if currentType names a type
            // with no entry, for example elxCtrlViewTypeUav, the result is elxCtrlViewTypeNil.
            if (view == null) return ViewType.elxCtrlViewTypeNil;
            else return view.getViewType();
        }
    }

    @Override
    public boolean getVr3DBtnState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return false;
            else return view.getVr3DBtnState();
        }
    }

    @Override
    public int getXyRollFlag() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view == null) return 0;
            else return view.getXyRollFlag();
        }
    }

    @Override
    public void setPathPosition(float x, float y) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setPathPosition(x, y);
            }
        }
    }

    @Override
    public void setTrackingState(boolean state, boolean user) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setTrackingState(state, user);
            }
        }
    }

    @Override
    public void updateTuning(float atune, int flag) {
        synchronized (viewMap) {
            // Sends the tuning to every child so hidden children receive the same values as the
            // visible one.
            for (ViewType viewType: viewMap.keySet()) {
                lxBasicView view = viewMap.get(viewType);
                if (view != null) {
                    view.updateTuning(atune, flag);
                }
            }
        }
    }

    @Override
    public void resetState() {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.resetState();
            }
        }
    }

    @Override
    public void setCompassMode(boolean enable) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setCompassMode(enable);
            }
        }
    }

    @Override
    public void setAutoHold(boolean enable) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setAutoHold(enable);
            }
        }
    }

    @Override
    public void setCtrlUdrlRLmode(boolean reverse) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setCtrlUdrlRLmode(reverse);
            }
        }
    }

    @Override
    public void setDeviceOrientation(int degree) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setDeviceOrientation(degree);
            }
        }
    }

    @Override
    public void setDownBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setDownBtnState(enabled);
            }
        }
    }

    @Override
    public void setGyoBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setGyoBtnState(enabled);
            }
        }
    }

    @Override
    public void setHandFlowBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setHandFlowBtnState(enabled);
            }
        }
    }

    @Override
    public void setHlBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setHlBtnState(enabled);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // super runs first so this container's own layout always takes the new params, even before
        // the children exist.
        super.setLayoutParams(params);
        if (!this.initialized) {
            return;
        }

        // update subviews;
        synchronized (viewMap) {
            for (ViewType viewType: viewMap.keySet()) {
                lxBasicView view = viewMap.get(viewType);
                if (view != null) {
                    // Passes zero offsets and the new params.width and params.height to each
                    // child; these may be the ViewGroup.LayoutParams MATCH_PARENT or WRAP_CONTENT
                    // constants, which are passed on unchanged.
                    AndroidUtils.setFrameLayoutMargins(0.0f, 0.0f, params.width, params.height, view);
                }
            }
        }
    }

    @Override
    public void setMirrorBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setMirrorBtnState(enabled);
            }
        }
    }

    @Override
    public void setMoreBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setMoreBtnState(enabled);
            }
        }
    }

    @Override
    public void setOnoffBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setOnoffBtnState(enabled);
            }
        }
    }

    @Override
    public void setPathBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setPathBtnState(enabled);
            }
        }
    }

    @Override
    public void setPersonFlowBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setPersonFlowBtnState(enabled);
            }
        }
    }

    @Override
    public void setRecordText(String text) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setRecordText(text);
            }
        }
    }

    @Override
    public void setRollBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setRollBtnState(enabled);
            }
        }
    }

    @Override
    public void setSpkerBtnState(boolean enabled) {
        synchronized (viewMap) {
            for (ViewType viewType: viewMap.keySet()) {
                // Sets the state on every child, which pairs with getSpkerBtnState reading
                // whichever child comes first.
                lxBasicView view = viewMap.get(viewType);
                if (view != null) {
                    view.setSpkerBtnState(enabled);
                }
            }
        }
    }

    @Override
    public void setStopBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setStopBtnState(enabled);
            }
        }
    }

    @Override
    public void setSwCamBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setSwCamBtnState(enabled);
            }
        }
    }

    @Override
    public void setUpBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setUpBtnState(enabled);
            }
        }
    }

    @Override
    public void setVr3DBtnState(boolean enabled) {
        synchronized (viewMap) {
            final lxBasicView view = viewMap.get(currentType);
            if (view != null) {
                view.setVr3DBtnState(enabled);
            }
        }
    }

    // constructors & initialize;
    private void initViews(Context context) {
        // Stored before the children are built because their constructors receive this.context.
        this.context = context;

        // add views;
        synchronized (viewMap) {
            // Detaches the children of any earlier map from this layout before clearing it, so a
            // rebuild does not leave old views attached.
            for (ViewType viewType: viewMap.keySet()) {
                lxBasicView view = viewMap.get(viewType);
                if (view != null) {
                    this.removeView(view);
                }
            }
            viewMap.clear();
            // Only elxCtrlViewTypeFld gets an entry; with currentType set to any other type,
            // viewMap.get finds nothing and the forwarding methods return their defaults.
            viewMap.put(ViewType.elxCtrlViewTypeFld, new lxFldCtrlView(this.context));
            for (ViewType viewType: viewMap.keySet()) {
                lxBasicView view = viewMap.get(viewType);
                if (view != null) {
                    // Children are attached only after the map is complete; the elxCtrlViewTypeFld
                    // selection and the initialized flag follow, so setLayoutParams starts
                    // resizing children only once they are attached and one has been selected.
                    this.addView(view);
                }
            }
        }

        // set current view;
        this.setViewType(ViewType.elxCtrlViewTypeFld);

        // set initialized;
        this.initialized = true;
    }

    // callbacks;
    public interface ViewCallback {
        /**
         * setViewType gives the instance passed to setCallback only to the selected child and sets
         * the others' callback to null, so only the visible child holds a reference to it.
         */
        void onRotateToggle(lxBasicView view, boolean animated);
        void onMirrorToggle(lxBasicView view, boolean animated);
        void onExit(lxBasicView view);
        void onSnapshotClick(lxBasicView view);
        void onFilesClick(lxBasicView view);
        void onSideSlideLeft(lxBasicView view);
        boolean onRecordToggle(lxBasicView view, boolean sure);
        boolean onFollowToggle(lxBasicView view, boolean checked);
        boolean onHandFlowToggle(lxBasicView view, boolean pressed);
        boolean onConnectToggle(lxBasicView view, boolean flag);
        boolean onMicToggle(boolean fpv);
        void onVr3dToggle(lxBasicView view, boolean enabled);
        void onScaleChange(lxBasicView view, float value);
    }

    // public view types;
    public enum ViewType {

        /**
         * Nil is the initial value of currentType, and setViewType ignores it.
         */
        elxCtrlViewTypeNil, // nil view;
        elxCtrlViewTypeFld, // fild ctrl view;
        elxCtrlViewTypeUav; // uav  ctrl view;

        // all view types;
        public static ViewType[] types() {
            // Builds a new array on each call in declaration order, so a caller that changes the
            // returned array does not affect later calls.
            return new ViewType[] {
                    elxCtrlViewTypeNil,
                    elxCtrlViewTypeFld,
                    elxCtrlViewTypeUav,
            };
        }
    };

    /**
     * Passing elxCtrlViewTypeNil returns at once, leaving currentType, visibility and callbacks
     * unchanged.
     */
    public void setViewType(ViewType viewType) {
        if (viewType == ViewType.elxCtrlViewTypeNil) {
            return; // invalid view type;
        }

        // switch ctrl view;
        synchronized (viewMap) {
            // currentType is updated even when no child is registered for it; for example,
            // setViewType(elxCtrlViewTypeUav) makes every forwarding getter return its default
            // afterwards.
            currentType = viewType;
            for (ViewType type: viewMap.keySet()) {
                lxBasicView ctrlView = viewMap.get(type);
                if (ctrlView != null) {
                    // Selection compares each child's own getViewType with currentType, not the
                    // map key; with setViewType(elxCtrlViewTypeFld), a child reporting
                    // elxCtrlViewTypeFld becomes VISIBLE with the callback, and any other child
                    // becomes GONE with a null callback.
                    boolean selected = ctrlView.getViewType() == currentType;
                    ctrlView.setVisibility(selected ? VISIBLE : GONE);
                    ctrlView.callback = selected ? callback : null;
                }
            }
        }
    }

    /**
     * Re-runs setViewType so the selected child gets the new callback at once; if currentType is
     * still elxCtrlViewTypeNil, that call returns early and no child holds the callback until a
     * valid type is set.
     */
    public void setCallback(ViewCallback viewCallback) {
        callback = viewCallback;
        setViewType(currentType);
    }
    // constructors;
    public lxCtrlView(@NonNull Context context) {
        // viewMap's initializer runs after super returns and before initViews, so the map exists
        // by the time initViews uses it; the same order holds in all three constructors.
        super(context);
        initViews(context);
    }

    public lxCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
