/*
 * Shows either the privacy policy or the terms as a local HTML asset in a WebView, with two tabs
 * that switch between them. onCreate reads showTermsExtraKey from the intent and loads the
 * matching document. onLayoutReady builds the title, tabs, divider, WebView and page counter, and
 * onScreenMetricsChanged places them. onPageChanged shows an "x / count" counter that HideHandler
 * hides 2 seconds after the last change, and onDestroy clears and destroys the WebView.
 */
package com.renberio.camtechfpv.actOther;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxImg;

import java.lang.ref.WeakReference;

import unnamed.ViewUtils;
import unnamed.DrawListener;
import unnamed.LoadCompleteListener;
import unnamed.PageChangeListener;
import unnamed.ViewFactory;

/**
 * html文档
 */
public class ActHtml extends ActBasic implements PageChangeListener, LoadCompleteListener, DrawListener, View.OnClickListener
{
    public static final String logTag = "ActHtml";

    public static final String showTermsExtraKey = "IsTemsKey";     //显示条款

    public boolean      showTerms = false;

    // 主要控件
    public ViewGroup    rootLayout = null;            // 布局控件
    public TextView     titleText = null;             // 标题栏文本
    public lxImg        backButton = null;            // 返回按钮
    public lxBtn        privacyTab = null;            // 私隐按钮
    public lxBtn        termsTab = null;              // 条款按钮
    public View         divider = null;               // 分隔符
    public TextView     counterText = null;           // 计数
    public WebView      webView = null;

    public boolean      layoutPending = false;
    public float        downX = .0f;
    public float        downY = .0f;
    public float        offsetY = .0f;
    public float        lastX = .0f;
    public float        lastY = .0f;
    public float        baseHeight = .0f;
    /**
     * Holds WRAP_CONTENT and is passed as the counter's width in onScreenMetricsChanged.
     */
    public float        counterWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ActHtml.HideHandler hideHandler = new ActHtml.HideHandler( ActHtml.this );

    public static TextView getCounterText( ActHtml html )
    {
        return html.counterText;
    }

    public static WebView getWebView( ActHtml html )
    {
        return html.webView;
    }

    /**
     * Holds the activity only through a WeakReference, so a delayed message still in the queue
     * does not keep a finished activity alive; handleMessage does nothing once the activity has
     * been collected.
     */
    public static class HideHandler extends Handler
    {
        public static final int HIDE_COUNTER = 1;

        public WeakReference<ActHtml> htmlRef = null;

        public HideHandler( ActHtml owner )
        {
            htmlRef = new WeakReference<ActHtml>( owner );
        }

        @Override
        public void handleMessage( Message msg )
        {
            super.handleMessage( msg );

            ActHtml owner = htmlRef.get();
            if ( owner != null && msg != null ) {
                // Only HIDE_COUNTER is acted on; other message codes are ignored.
                if ( msg.what == HIDE_COUNTER )
                    ActHtml.getCounterText( owner ).setVisibility( View.GONE );
            }
        }
    }

    /* 设置标题栏的颜色 */
    public static void setStatusBarColor( Activity activity, int color )
    {
        // Any Exception from the window calls is printed and ignored, leaving the status bar
        // unchanged.
        try {
            Window window = activity.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( color );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutReady() {
        rootLayout = getViewGroup( 0 );
        if ( rootLayout == null )
            return;
        rootLayout.setVisibility( View.VISIBLE );
        rootLayout.setBackgroundColor( 0xff12222f );

        titleText = ViewFactory.createTextView(
                this, rootLayout, getString( R.string.ActPtf_title ), 0xffffffff, 0, null );
        backButton = ViewFactory.createImageButton(
                this, rootLayout, false, R.mipmap.back_btn_nor, R.mipmap.back_btn_sel, this );
        privacyTab = ViewFactory.createButton(
                this, rootLayout, false, getString( R.string.ActPtf_privacy ), 0xffffffff, 0xff00b1ec, this );
        termsTab = ViewFactory.createButton(
                this, rootLayout, false, getString( R.string.ActPtf_condit), 0xffffffff, 0xff00b1ec, ActHtml.this );
        divider = ViewFactory.createFrameLayout(  this, rootLayout, 0xff00b1ec );

        webView = new WebView( this );
        rootLayout.addView( webView );
        webView.setBackgroundColor(  0 );
        // While a finger is down or moving, the parent is asked not to intercept, so scroll
        // gestures reach the WebView. Lifting the finger releases this, and returning false lets
        // the WebView still handle the event itself.
        webView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent me ) {
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent( true );
                }
                if (me.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent( true );
                }
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent( false );
                }
                return false;
            }
        } );
        layoutPending = true;

        counterText = ViewFactory.createTextView(
                this, rootLayout, "0 / 0", 0xffffffff, 0, null );
        counterText.setBackgroundColor( 0x55000000 );
        // Stays hidden until the first onPageChanged.
        counterText.setVisibility( View.GONE );
    }

    @Override
    public void onScreenMetricsChanged( float w, float h )
    {
        layoutPending = false;
        offsetY = .0f;

        // For example w=1080, h=1920 gives titleH and tabH of 134.4, spacing 21.6, btH 67.2 and
        // lineH 6.
        final float dp = Math.max( w, h );
        final float spacing = Math.min( w, h ) * 0.02f;
        final float yp = offsetY;
        final float titleH = dp * 0.07f;
        final float tabH = dp * 0.07f;
        final float btH = tabH * 0.50f;
        final float lineH = Math.min( w, h ) * 0.0055555557f;

        ViewUtils.setFrameMargins( spacing, yp, w - spacing * 2, titleH, titleText );
        ViewUtils.setFrameMargins( 0, yp, titleH, titleH, backButton );
        // The divider is lineH thick and sits on the bottom edge of the title bar (top 128.4 in
        // the example).
        ViewUtils.setFrameMargins( 0, titleH + yp - lineH, w, lineH, divider );
        float btw = w / 2.0f;
        float top = titleH + yp;
        float tabW = titleH;
        float tabW1;
        // Each tab takes half the width; its height is titleH, which equals tabH.
        ViewUtils.setFrameMargins( 0, top, btw, tabW, privacyTab );
        ViewUtils.setFrameMargins( btw, top, btw, tabW, termsTab );

        float st = spacing;
        float top2 = titleH + yp + tabH;
        float itemH = spacing * 1.0f;
        tabW1 = counterWidth;
        float bst = btH;
        // The counter floats over the top-left of the WebView, one spacing below its top edge and
        // btH tall (left 21.6, top 290.4 in the example).
        ViewUtils.setFrameMargins( st, top2 + itemH, tabW1, bst, counterText );
        // The WebView fills everything below the tabs (top 268.8, height 1651.2 in the example).
        ViewUtils.setFrameMargins( 0, titleH + yp + tabH, w, h - (titleH + yp + tabH), webView );

        // 设置文字大小
        titleText.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleH * 0.4f );
        privacyTab.setTextSize( TypedValue.COMPLEX_UNIT_PX, tabH * 0.33f  );
        termsTab.setTextSize( TypedValue.COMPLEX_UNIT_PX, tabH * 0.33f  );
        counterText.setTextSize( TypedValue.COMPLEX_UNIT_PX, btH * 0.4f  );
        counterText.setPadding( 15, 0, 15, 0 );
        // A corner radius of half the height rounds the counter's ends fully.
        ViewUtils.setRoundedBackground( 0x55000000, 0, 0, btH / 2.f, counterText );
    }

    // 载入html文档
    public final void loadDocument( int type )
    {
        String langName = type == 0 ? "Privacy_" : "Terms_";
        String langCode = getString( R.string.app_language);
        langName += langCode;
        // Exactly one tab is marked selected, matching the document being loaded.
        privacyTab.setSel( type == 0 );
        termsTab.setSel( type != 0 );

        try {
            String fileName = "file:///android_asset/" + langName + ".htm";
            ViewUtils.loadWebPage( webView, fileName, new WebViewClient() {
                @Override
                public void onPageFinished( WebView view, String url ) {
                    super.onPageFinished(  view, url );
                    ActHtml.getWebView( ActHtml.this );
                }

                @Override
                public void onPageStarted( WebView view, String url, Bitmap favicon ) {
                    super.onPageStarted(  view, url, favicon );
                }
            } );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    // x / count
    @Override
    public void onPageChanged( int x, int count ) {
        // Any pending hide is cancelled before a new one is queued, so the counter stays visible
        // until 2000 ms after the most recent change; x=3 and count=10 shows "3 / 10".
        hideHandler.removeMessages( ActHtml.HideHandler.HIDE_COUNTER );
        counterText.setText( x + " / " + count );
        counterText.setVisibility( View.VISIBLE );
        hideHandler.sendEmptyMessageDelayed( ActHtml.HideHandler.HIDE_COUNTER, 2000 );
    }

    @Override
    public void onLoadComplete( int pageCount ) {
    }

    @Override
    public void onPageDrawn( Canvas canvas, float left, float top, int border ) {
    }

    @Override
    public void onClick(View view) {

        // The three checks are independent ifs, and a tap on a tab reloads the matching document
        // even if it is already shown.
        if ( view == backButton ) {
            finish();
        }
        if ( view == privacyTab ) {
            loadDocument( 0 );
        }
        if ( view == termsTab ) {
            loadDocument( 1 );
        }

    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Intent intent = getIntent();
        // A missing extra defaults to false, which loads the privacy document.
        showTerms = intent.getBooleanExtra( showTermsExtraKey, false );
        loadDocument( showTerms ? 1 : 0 );
    }

    // 销毁WebView
    private void destroyWebView( WebView webView )
    {
        // A null WebView is skipped; cache, history, form data and SSL preferences are cleared
        // before destroy, because the WebView must not be used after destroy.
        if ( webView != null ) {
            webView.removeAllViews();
            webView.clearCache( true );
            webView.clearHistory();
            webView.clearFormData();
            webView.clearSslPreferences();
            webView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class's own teardown runs.
        destroyWebView( webView );
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
