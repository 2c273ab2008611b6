/*
 * Shows a minimal screen with a title text and a back button that finishes the activity;
 * onLayoutReady creates both views and onScreenMetricsChanged sizes them.
 */
package com.renberio.camtechfpv.actOther;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;

import unnamed.ViewUtils;
import unnamed.AndroidUtils;
import unnamed.ViewFactory;

public class ActMsg extends ActBasic implements View.OnClickListener
{
    public static final String logTag = "ActMsg";

    public ViewGroup            rootLayout = null;    // 布局控件
    public lxImg                backButton = null;    // 返回按钮
    public TextView             titleText = null;     // 标题文本

    @Override
    public void onLayoutReady()
    {
        rootLayout = getViewGroup( 0 );
        if ( rootLayout == null )
            return;

        rootLayout.setVisibility( View.VISIBLE );
        titleText = ViewFactory.createTextView(  this, rootLayout, getString( R.string.register_selCountry ), 0xff333333, 0, null );
        backButton = ViewFactory.createImageButton(  this, rootLayout, false, R.mipmap.return_btn_nor, R.mipmap.return_btn_sel, this );
    }

    @Override
    public void onScreenMetricsChanged( float w, float h )
    {
        // Uses h alone, so the bar is 6% of the current height (115.2 px at h=1920, 64.8 px at
        // h=1080), and the back button is a titleH square.
        final float titleH =  h * 0.06f;
        AndroidUtils.setFrameLayoutMargins( .0f, .0f, w, titleH, titleText );
        AndroidUtils.setFrameLayoutMargins( .0f, .0f, titleH, titleH, backButton );
    }

    @Override
    public void onClick( View view )
    {
        if ( view == backButton ) {
            finish();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses, so it does not stay open after
        // leaving.
        ViewUtils.hideKeyboard( this );
    }
}
