/*
 * Shows the bundled privacy page in a WebView under a title bar whose left button closes the
 * screen. onCreate inflates the layout, builds the bar in initViews, sizes both views in
 * layoutViews and then loads an asset URL. Rotation reruns layoutViews, and onDestroy tears the
 * WebView down before the activity goes away.
 */
package com.renberio.camtechfpv;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lxTopView;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AndroidUtils;

public class ActivityPrivacy extends ActBasic implements lxTopView.ClickListener {
    public static final String TAG = "ActivityPrivacy";

    public FrameLayout m_MainView = null;
    public lxTopView m_TopView = null;

    public WebView m_WebView = null;


    /**
     * Detaches the view from m_MainView, then clears its cache, history, form data and SSL choices
     * before destroying it. When m_MainView is null, nothing is cleared or destroyed.
     */
    public final void destroyWebView(WebView myWebView) {

        if (myWebView == null) return;

        if (m_MainView != null) {
            m_MainView.removeView(myWebView);

            myWebView.removeAllViews();
            myWebView.clearCache(true);
            myWebView.clearHistory();
            myWebView.clearFormData();
            myWebView.clearSslPreferences();

            myWebView.destroy();
        }

    }
    /**
     * Registers this activity as the bar's listener so that left-button taps reach onTopViewClick.
     * The right button is hidden, so only the return button is ever shown.
     */
    public final void initViews(){

        m_MainView = (FrameLayout)findViewById(R.id.ActPrivacyMainView);
        m_WebView = (WebView)findViewById(R.id.ActPrivacyWebView);

        m_TopView = new lxTopView(this);
        m_TopView.setTitle(getString(R.string.PrivacyText));
        m_TopView.getLeftButton().setBackgroundResource(R.mipmap.top_icon_return);
        m_TopView.getLeftButton().setVisibility(View.VISIBLE);
        m_TopView.getRightButton().setVisibility(View.GONE);

        m_TopView.listener = this;
        m_MainView.addView(m_TopView);


        // 让WebView自己处理滑动，不被父控件拦截
        m_WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down and move events claim the gesture, so the parent cannot take it over in the
                // middle of a scroll. An up event hands interception back, and returning false
                // still lets the WebView handle every event itself.
                if ( motionEvent.getAction() ==  MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if ( motionEvent.getAction() ==  MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if ( motionEvent.getAction() ==  MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

    }

    /**
     * Formats each entry with its zero-based index padded to four digits. For example, prefix "a"
     * at index 7 gives "[a]: 0007 " followed by the entry.
     */
    public final void logList(String prefix, ArrayList<String> strings) {

        if (strings == null) {
            String s = " [" + prefix + "] -> null";
            return;
        }

        for( int i = 0; i <  strings.size(); i++) {
            String format = String.format(Locale.ENGLISH,"[%s]: %04d %s", prefix, i, strings.get(i));

        }


    }

    /**
     * Everything scales with screen height. On a 2000 x 1000 screen the bar is 2000 x 110 and the
     * margin is 25. The WebView starts at 12.5, 122.5 with an extent of 1975 x 865, which leaves
     * half a margin on every side.
     */
    public final void layoutViews() {


        float nWidth = getScreenWidth();
        float nHeight = getScreenHeight();

        float nMargin = nHeight * 0.025f;


        float nTopHeight = nHeight * 0.11f;

        float nTopIconSize = nHeight * 49f / 667f;

        nTopIconSize = Math.min(nTopIconSize, 150f);

        AndroidUtils.setFrameLayoutMargins(0, 0f, nWidth, nTopHeight, m_TopView);

        AndroidUtils.setFrameLayoutMargins(nMargin/2f, nTopHeight + nMargin/2f, nWidth - nMargin, nHeight - nTopHeight - nMargin  , m_WebView);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Recomputing the layout here makes the bar and the page follow the new screen size after
        // rotation.
        layoutViews();
        super.onConfigurationChanged(newConfig);

        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        String str = "onConfigurationChanged: " + isPortrait;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must create
        // the bar before layoutViews sizes it.
        setContentView(R.layout.activity_privacy);
        AndroidUtils.setFullScreen(this, true);
        initViews();
        layoutViews();

        // The page's file name comes from a string resource, so each locale can point at its own
        // asset file.
        String ht = "file:///android_asset/" + getString(R.string.PrivacyHttp);

        AndroidUtils.setupWebView(m_WebView, ht, new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebView pp = m_WebView;
            }
        });


    }

    @Override
    public void onDestroy() {

        AndroidUtils.cancelToast();

        // The WebView is destroyed before super.onDestroy, while m_MainView still holds it and can
        // detach it.
        destroyWebView(m_WebView);

        super.onDestroy();
    }

    @Override
    public void onTopViewClick(lxTopView topView, lxTopView.ButtonSide side) {
        // Only the left (return) button acts; every other side is ignored.
        switch (side) {
            case Left: {
                finish();
                break;
            }
            default: {
                break;
            }
        }

    }



}
