/*
 * Base fragment that inflates one shared layout and drives subclass hooks from the lifecycle.
 * onCreate caches the host activity as ActBasic. onCreateView inflates the layout, passes its
 * inner root to setupViews, then reads display metrics, derives topInset, calls
 * onScreenSizeChanged and marks the view as created. onActivityCreated then calls onReady, so
 * subclasses can rely on their views existing in onScreenSizeChanged and onReady, but not on
 * metrics inside setupViews. Hiding is delayed through the shared handler while showing is
 * immediate, and activity results are passed on to child fragments.
 */
package com.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.home.ActHome;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;

public class FrgmBasic extends Fragment {
    public static final String TAG = "FrgmBasic";

    // ---------------------------------------------------------------------------
    //  Types
    // ---------------------------------------------------------------------------

    public interface PanelListener {
        void setPanelEnabled(boolean isEnable);
        float getPanelHeight();
        void  onStateChanged(boolean isEnable);

        /**
         * FrgmCenter calls this when its delete-account row is clicked; if panelListener is still
         * null that click does nothing.
         */
        void  onDeleteAccount();
    }

    // ---------------------------------------------------------------------------
    //  Fields
    // ---------------------------------------------------------------------------

    public static  ViewGroup   getRootOf(FrgmBasic fragment) { return fragment.rootView; }

    /**
     * Set in onCreateView to the inner frgm_main_view, not to the inflated layout's outer view,
     * and stays null until then.
     */
    public ViewGroup       rootView            = null;
    /**
     * Null until onCreateView has returned from setupViews, so getScreenWidth and getScreenHeight
     * throw a NullPointerException if called from setupViews.
     */
    public DisplayMetrics  displayMetrics      = null;
    public boolean         viewCreated         = false;
    /**
     * Cast in onCreate, so a host activity that is not an ActBasic throws a ClassCastException
     * there.
     */
    public ActBasic        activity            = null;
    public int             pageIndex           = 0;
    /**
     * Height that subclasses subtract from the screen height to get their usable area; it is set
     * from ActHome.clampBarHeight before onScreenSizeChanged runs.
     */
    public float           topInset            = 0;
    public PanelListener   panelListener       = null;
    public static final float MARGIN_RATIO  = 0.09f;
    public static final float PADDING_RATIO = 0.1f;
    public static final float STROKE_RATIO  = 0.025f;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * carries the delayed hide posted by onHiddenChanged.
     */
    public Handler handler = new Handler();
    /**
     * Mirrors the last value passed to onHiddenChanged; it changes at once, before the delayed
     * hide has run.
     */
    public boolean hiddenFlag = false;

    // ---------------------------------------------------------------------------
    //  Public methods
    // ---------------------------------------------------------------------------

    public boolean  isHiddenFlag(){ return hiddenFlag;}
    public ViewGroup   getRootView() { return rootView; }
    /**
     * Full display size in pixels from the resources' metrics, not the fragment's own bounds.
     */
    public float   getScreenWidth() { return displayMetrics.widthPixels; }
    public float   getScreenHeight() { return displayMetrics.heightPixels; }
    public boolean isViewCreated() { return viewCreated; }


    // ---------------------------------------------------------------------------
    //  Events
    // ---------------------------------------------------------------------------

    public void  onReady() {

    }

    /**
     * Hook called once per onCreateView with the inner root, before displayMetrics and topInset
     * are set.
     */
    public void  setupViews(ViewGroup root) {

    }

    /**
     * Hook called right after setupViews with the full display size in pixels; topInset is already
     * valid here.
     */
    public void  onScreenSizeChanged(float width, float height) {

    }

    public void  onSetup() {
    }

    public boolean  isOverlayEnabled() {
        return false;
    }


    // ---------------------------------------------------------------------------
    //  Override(s)
    // ---------------------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so a subclass's views and metrics are in place when onReady
        // runs.
        onReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child fragment gets the same request code, result code and data, whichever child
        // started the request.
        if(getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().size() > 0) {
            for(Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cleared on every attach so isViewCreated stays false until onCreateView completes.
        viewCreated = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActBasic) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgm_basic, container, false);
        // The assignment happens inside the argument, so rootView is already set when setupViews
        // runs.
        setupViews(rootView = view.findViewById(R.id.frgm_main_view));
        displayMetrics = getResources().getDisplayMetrics();
        topInset = ActHome.clampBarHeight(displayMetrics.heightPixels);
        onScreenSizeChanged(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Set last, so isViewCreated only turns true after both subclass hooks have returned.
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        hiddenFlag = hidden;
        // Hiding waits 180 ms before the root goes GONE, while showing takes effect immediately
        // and drops a hide still pending.
        if (hidden){
            // hide the root view only after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRootOf(FrgmBasic.this).setVisibility(View.GONE);
                }
            },180);
        }else {
            // Clears every pending callback on the shared handler, not only the hide posted above.
            handler.removeCallbacksAndMessages(null);
            rootView.setVisibility(View.VISIBLE);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
