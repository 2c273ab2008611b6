/*
 * Settings screen that lays out rows for control hand, udrl mode, language, firmware upgrade, help
 * and a Wi-Fi SSID field, saves each choice through PrefHelper and restores it on start. onCreate
 * applies the saved locale, inflates the layout, finds views in initViews and initWifi, sizes
 * everything in layoutLandscape, then syncs the button highlights from stored preferences. Taps
 * reach onClick for plain views and onClick2 for the lxVTextBtn buttons. A language tap saves the
 * locale and recreates the page. A firmware upgrade is started from onClick on the shared
 * SdkManager, reports through onFwProgress on the UI thread, and is detached again by back or
 * onDestroy.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.briviLio.lxPro;
import com.renberio.camtechfpv.myview.lgInputView;
import com.renberio.camtechfpv.myview.lxUpgradeView;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import java.io.File;
import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.MediaSource;
import unnamed.PrefHelper;
import unnamed.SdkManager;
import unnamed.WindowHelper;

/**
 * 设置页
 */
public class SetActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, lxVTextBtn.ClickListener, SdkManager.FwUpdateListener {
    public static final String TAG = "SetActivity";
    /**
     * Every Log.d call in this class is guarded by this flag, so with false nothing is logged.
     */
    public static final boolean DEBUG = false;
    // 选中颜色 / 按钮背景色
    private static final int COLOR_SELECTED = 0xFFFF6B6B;
    private static final int COLOR_BTN_BG = 0xFF2B2B2B;
    //    ------------------------------------------------- <View>
    public FrameLayout titleView;
    public ImageView returnBtn;
    public TextView titleText;
    public ScrollView scrollView;
    public FrameLayout ctrlModeView;
    public TextView ctrlModeText;
    public TextView ctrlModeLeftBtn;
    public TextView ctrlModeRightBtn;
    public FrameLayout helpView;
    public TextView helpText;
    public TextView helpBtn;
    public FrameLayout upgradeItem;
    public TextView upgradeText;
    public TextView upgradeBtn;
    public FrameLayout languageView;
    public TextView languageText;
    public TextView languageZhBtn;
    public TextView languageEnBtn;
    public TextView languageJaBtn;
    public TextView languageDeBtn;
    public TextView languageFrBtn;
    public TextView languageItBtn;
    public TextView languageEsBtn;
    public TextView languageKoBtn;
    public TextView languageTrBtn;
    public TextView languageRuBtn;
    public FrameLayout udrlView;
    public TextView udrlText;
    public lxVTextBtn udrlShowBtn;
    public lxVTextBtn udrlHideBtn;
    public FrameLayout wifiView;
    public TextView wifiText;
    public TextView wifiBtn;
    public lgInputView wifiInput;
//    ------------------------------------------------- <View/>
    public int titleClickCount=0;
    /**
     * Full-screen progress overlay for firmware upgrades. It is null until initViews runs, and its
     * visibility is what onBackPressed checks to decide whether back cancels an upgrade or closes
     * the page.
     */
    public lxUpgradeView upgradeView = null;
    /**
     * This is the shared SDK instance. This page sets itself as fwUpdateListener only while an
     * upgrade is started, and clears it on back or when the page is destroyed.
     */
    public SdkManager sdkManager=SdkManager.getInstance();
    //    ------------------------------------------------- <init>
    private void initViews() {
        // Must run after setContentView, because every lookup here reads the inflated layout. The
        // Wi-Fi row is looked up separately in initWifi, and layoutLandscape needs both methods to
        // have run first.
        titleView = findViewById(R.id.act_set_title_view);
        returnBtn = findViewById(R.id.act_set_return_btn);
        returnBtn.setOnClickListener(this);
        titleText = findViewById(R.id.act_set_title);
        titleText.setOnClickListener(this);
        titleText.setOnLongClickListener(this);
        scrollView = findViewById(R.id.act_set_scrollview);
        ctrlModeView = findViewById(R.id.act_set_ctrlView);
        ctrlModeText = findViewById(R.id.act_set_ctrlModeText);
        ctrlModeLeftBtn = findViewById(R.id.act_set_ctrlMode_l);
        ctrlModeLeftBtn.setOnClickListener(this);
        ctrlModeRightBtn = findViewById(R.id.act_set_ctrlMode_r);
        ctrlModeRightBtn.setOnClickListener(this);

//        帮助
        helpView = findViewById(R.id.act_set_htlp_view);
        // The help row starts hidden. layoutLandscape checks this visibility and gives the row no
        // slot while it stays GONE.
        helpView.setVisibility(View.GONE);

        helpText = findViewById(R.id.act_set_help_text);
        helpBtn = findViewById(R.id.act_set_help);
        helpBtn.setOnClickListener(this);
//        查找升级
        upgradeItem = findViewById(R.id.act_set_upgrade_view);
        upgradeText = findViewById(R.id.act_set_upgrade_text);
        upgradeBtn = findViewById(R.id.act_set_upgrade);
        upgradeBtn.setOnClickListener(this);
//        语言选择
        languageView = findViewById(R.id.act_set_language_view);
        // The language row starts hidden as well. Inside it only the zh and en buttons stay
        // visible; the other language buttons below are set GONE one by one.
        languageView.setVisibility(View.GONE);
        languageText = findViewById(R.id.act_set_language);
        languageZhBtn = findViewById(R.id.act_set_language_zh);
        languageZhBtn.setOnClickListener(this);
        languageEnBtn = findViewById(R.id.act_set_language_en);
        languageEnBtn.setOnClickListener(this);
        languageJaBtn = findViewById(R.id.act_set_language_ja);
        languageJaBtn.setOnClickListener(this);
        languageJaBtn.setVisibility(View.GONE);
        languageDeBtn = findViewById(R.id.act_set_language_de);
        languageDeBtn.setOnClickListener(this);
        languageDeBtn.setVisibility(View.GONE);
        languageFrBtn = findViewById(R.id.act_set_language_fr);
        languageFrBtn.setOnClickListener(this);
        languageFrBtn.setVisibility(View.GONE);
        languageItBtn = findViewById(R.id.act_set_language_it);
        languageItBtn.setOnClickListener(this);
        languageItBtn.setVisibility(View.GONE);
        languageEsBtn = findViewById(R.id.act_set_language_es);
        languageEsBtn.setOnClickListener(this);
        languageEsBtn.setVisibility(View.GONE);
        languageKoBtn = findViewById(R.id.act_set_language_ko);
        languageKoBtn.setOnClickListener(this);
        languageKoBtn.setVisibility(View.GONE);
        languageTrBtn = findViewById(R.id.act_set_language_tr);
        languageTrBtn.setOnClickListener(this);
        languageTrBtn.setVisibility(View.GONE);
        languageRuBtn = findViewById(R.id.act_set_language_ru);
        languageRuBtn.setOnClickListener(this);
        languageRuBtn.setVisibility(View.GONE);
//        udrl 显示/隐藏模式切换
        udrlView = findViewById(R.id.act_set_UdrlView);
        udrlText = findViewById(R.id.act_set_UdrlText);
        udrlShowBtn = findViewById(R.id.act_set_UdrlShow);
        // lxVTextBtn reports taps through its own clickListener field rather than
        // setOnClickListener, so these two buttons arrive in onClick2, not onClick.
        udrlShowBtn.clickListener = this;
        udrlHideBtn = findViewById(R.id.act_set_UdrlHidn);
        udrlHideBtn.clickListener = this;
//        升级进度页
        upgradeView = findViewById(R.id.upgradeView);
//        udrl按键控件样式
        udrlShowBtn.setStyle(R.mipmap.udrl_mode_show,R.mipmap.udrl_mode_show,
                getString(R.string.ctrl_mode_udrl_show),Color.WHITE,COLOR_SELECTED);
        udrlHideBtn.setStyle(R.mipmap.udrl_mode_hidn,R.mipmap.udrl_mode_hidn,
                getString(R.string.ctrl_mode_udrl_hidn),Color.WHITE,COLOR_SELECTED);
        udrlShowBtn.setImgScl(0.67f);
        udrlHideBtn.setImgScl(0.67f);

        // Row labels are left-aligned and vertically centered. Their left padding is set later by
        // the layout methods.
        ctrlModeText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        udrlText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        languageText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        upgradeText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        helpText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onFwProgress(MediaSource mediaSource, int aStatus, float aProgress) {
        // The view changes are posted through runOnUiThread so they run on the UI thread,
        // whichever thread the SDK calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-negative status means progress: aProgress is a 0..1 fraction shown as a percent
                // (0.42 gives 42). Status 2 counts as finished, so the overlay is hidden only
                // then.
                if(aStatus>=0){
                    getUpgradeView(SetActivity.this).setProgess((int)(aProgress*100));
                    if(aStatus==2){
                        AndroidUtils.showToast(SetActivity.this,getString(R.string.Update_UpEd));
                        getUpgradeView(SetActivity.this).setVisibility(View.GONE);
                    }
                } else {
                    // A negative status is printed as eight hex digits (for example -1 gives
                    // error:0xffffffff). The overlay is left visible, so back is needed to close
                    // it.
                    AndroidUtils.showToast(SetActivity.this,String.format(Locale.ENGLISH,"error:0x%08x",aStatus));
                }
            }
        });
    }

    public final void layoutLandscape(){
        // All sizes are fractions of the shorter screen side h; w is the longer side. For w=1920
        // and h=1080: th=118.8 title height, dd=27 gap, bW=113.4 base button size, sW=283.5 button
        // width, vw=1704 row width, vW=852 label width, and each row is 1.5*bW=170.1 tall.
        float w=lxApplication.maxScreenSize;
        float h=lxApplication.minScreenSize;
        float th=0.11f*h;
        float dd=h*0.025f;
        AndroidUtils.setFrameLayoutMargins(0,0,w,th, titleView);
        AndroidUtils.setFrameLayoutMargins(dd,0,th,th, returnBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,w,th, titleText);

        // The upgrade overlay covers the whole screen, and the scroll view fills everything below
        // the title bar.
        AndroidUtils.setFrameLayoutMargins(0,0,w,h, upgradeView);
        AndroidUtils.setFrameLayoutMargins(0,th,w,h-th, scrollView);

        float bW=h*0.15f*0.7f;
        float bH=h*0.15f*0.7f;
        float sW=2.5f*bW;
        float vw= w- 8*dd;
        float vW=vw/2;
        float bbH=1.2f*bH;

        // Rows are stacked vertically, each at top = dd + index*(rowHeight+dd), centered with 4*dd
        // of margin on each side. Control mode is index 0 and udrl is index 1.
        AndroidUtils.setFrameLayoutMargins((w-vw)/2,dd,vw,bW*1.5f, ctrlModeView);
        AndroidUtils.setFrameLayoutMargins((w-vw)/2,dd+1*(bW*1.5f+dd),vw,bW*1.5f, udrlView);
        // jj counts the rows placed after the fixed first two. A hidden language or help row takes
        // no slot, so the rows after it move up. With both hidden, upgrade lands at index 2 and
        // Wi-Fi at index 3.
        int jj=0;
        if(languageView.getVisibility()==View.VISIBLE) {
            AndroidUtils.setFrameLayoutMargins((w - vw) / 2, dd + (2 + jj) * (bW * 1.5f + dd), vw, bW * 1.5f, languageView);
            jj++;
        }
        AndroidUtils.setFrameLayoutMargins((w-vw)/2,dd+(2+jj)*(bW*1.5f+dd),vw,bW*1.5f, upgradeItem);
        jj++;
        if(helpView.getVisibility()==View.VISIBLE) {
            AndroidUtils.setFrameLayoutMargins((w - vw) / 2, dd + (2 + jj) * (bW * 1.5f + dd), vw, bW * 1.5f, helpView);
            jj++;
        }
        // The Wi-Fi row always gets the next index, whether or not it is visible.
        AndroidUtils.setFrameLayoutMargins((w-vw)/2,dd+(2+jj)*(bW*1.5f+dd),vw,bW*1.5f, wifiView);

        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW*1.5f, ctrlModeText);
        // Buttons are bW tall inside a 1.5*bW row, so the top offset (1.5*bW-bW)/2 = 0.25*bW
        // centers them. The second button starts sW+dd to the right of the first.
        AndroidUtils.setFrameLayoutMargins(vW,(1.5f*bW-bW)/2,sW,bW, ctrlModeLeftBtn);
        AndroidUtils.setFrameLayoutMargins(vW+sW+dd,(1.5f*bW-bW)/2,sW,bW, ctrlModeRightBtn);

        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW*1.5f, udrlText);
        // The udrl buttons are 1.2*bW tall, so their offset shrinks to (1.5-1.2)/2 = 0.15*bW to
        // stay centered.
        AndroidUtils.setFrameLayoutMargins(vW,(1.5f*bW-1.2f*bW)/2,sW,bbH, udrlShowBtn);
        AndroidUtils.setFrameLayoutMargins(vW+sW+dd,(1.5f*bW-1.2f*bW)/2,sW,bbH, udrlHideBtn);

        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW*1.5f, helpText);
        AndroidUtils.setFrameLayoutMargins(vW,(1.5f*bW-bW)/2,sW,bW, helpBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW*1.5f, upgradeText);
        AndroidUtils.setFrameLayoutMargins(vW,(1.5f*bW-bW)/2,sW,bW, upgradeBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW*1.5f, languageText);
        AndroidUtils.setFrameLayoutMargins(vW,(1.5f*bW-bW)/2,sW,bW, languageZhBtn);
        AndroidUtils.setFrameLayoutMargins(vW+sW+dd,(1.5f*bW-bW)/2,sW,bW, languageEnBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW*1.5f, wifiText);
        // The input starts at vW/2+dd, which is inside the label's width, and is three button
        // widths wide. The Wi-Fi button follows it after another dd gap.
        AndroidUtils.setFrameLayoutMargins(vW/2+dd,(1.5f*bW-bW)/2,sW*3,bW, wifiInput);
        AndroidUtils.setFrameLayoutMargins(vW/2+2*dd+sW*3,(1.5f*bW-bW)/2,sW,bW, wifiBtn);

        // dd is truncated to whole pixels for padding. With dd=27, labels get 243 px on the left
        // and 27 px on the right.
        int pad=(int) dd;
        int padLeft=pad*9;
        ctrlModeText.setPadding(padLeft, 0, pad, 0);
        udrlText.setPadding(padLeft, 0, pad, 0);
        helpText.setPadding(padLeft, 0, pad, 0);
        upgradeText.setPadding(padLeft, 0, pad, 0);
        languageText.setPadding(padLeft, 0, pad, 0);
        wifiText.setPadding(padLeft, 0, pad, 0);

        // Text sizes are in raw pixels derived from th and bW, so they scale with the screen. With
        // bW=113.4, labels are about 62 px and button text about 40 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,th*0.55f);

        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);

        wifiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        ctrlModeLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        ctrlModeRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        upgradeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageZhBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageEnBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageJaBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageDeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageFrBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageItBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageEsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageKoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageTrBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageRuBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);

        // The corner radius is a quarter of bW. Rows use dark gray and buttons use COLOR_BTN_BG.
        float rr=bW/4;
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, ctrlModeView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, udrlView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, languageView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, helpView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, upgradeItem);

        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, ctrlModeLeftBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, ctrlModeRightBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, helpBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, wifiBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, upgradeBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageZhBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageEnBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageJaBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageDeBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageFrBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageItBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageEsBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageKoBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageTrBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageRuBtn);
    }

    /**
     * Two-column grid using the same w and h as the landscape layout. vW=(w-3*dd)/2 makes two
     * columns plus three gaps fill w; for w=1920 and dd=27 that gives vW=919.5. Each grid cell is
     * vH=2.8*bW tall.
     */
    public final void layoutPortrait(){
        float w=lxApplication.maxScreenSize;
        float h=lxApplication.minScreenSize;
        float th=0.11f*h;
        float dd=h*0.025f;
        AndroidUtils.setFrameLayoutMargins(0,0,w,th, titleView);
        AndroidUtils.setFrameLayoutMargins(0,0,th,th, returnBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,w,th, titleText);
        AndroidUtils.setFrameLayoutMargins(0,0,w,h, upgradeView);

        AndroidUtils.setFrameLayoutMargins(0,th,w,h-th, scrollView);

        float bW=h*0.15f*0.7f;

        float sW=2.5f*bW;
        float vW=(w-3*dd)/2;
        float vH=2.8f*bW;
        float fullW=vW*2+dd;
        float langH=3*bW+2*dd;

        float rr=bW/4;

        // Control mode and udrl form the first grid row, help and upgrade the second. Language and
        // Wi-Fi span both columns below them. Unlike the landscape layout, hidden rows keep their
        // slots here.
        AndroidUtils.setFrameLayoutMargins(dd,dd,vW,vH, ctrlModeView);
        AndroidUtils.setFrameLayoutMargins(dd+vW+dd,dd,vW,vH, udrlView);
        AndroidUtils.setFrameLayoutMargins(dd,dd+vH+dd,vW,vH, helpView);
        AndroidUtils.setFrameLayoutMargins(dd+vW+dd,dd+vH+dd,vW,vH, upgradeItem);

        AndroidUtils.setFrameLayoutMargins(dd,dd+vH+dd+vH+dd,fullW,langH, languageView);
        AndroidUtils.setFrameLayoutMargins(dd,dd+vH+dd+vH+dd+langH+dd,fullW,vH, wifiView);

        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW, ctrlModeText);
        // Buttons sit under a bW-tall label, centered in the remaining height: top = bW +
        // (vH-2*bW)/2. The left button ends dd before the cell's center and the right one starts
        // dd after it.
        AndroidUtils.setFrameLayoutMargins(vW/2-sW-dd,bW+(vH-2*bW)/2,sW,bW, ctrlModeLeftBtn);
        AndroidUtils.setFrameLayoutMargins(vW/2+dd,bW+(vH-2*bW)/2,sW,bW, ctrlModeRightBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW, udrlText);
        // The udrl buttons split the cell into two halves, each spanning the height below the
        // label less 0.05*bW.
        AndroidUtils.setFrameLayoutMargins(0,bW,vW/2,vH-1.05f*bW, udrlShowBtn);
        AndroidUtils.setFrameLayoutMargins(vW/2,bW,vW/2,vH-1.05f*bW, udrlHideBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW, helpText);
        AndroidUtils.setFrameLayoutMargins((vW-sW)/2,bW+(vH-2*bW)/2,sW,bW, helpBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW,bW, upgradeText);
        AndroidUtils.setFrameLayoutMargins((vW-sW)/2,bW+(vH-2*bW)/2,sW,bW, upgradeBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,fullW,bW, languageText);
        // fullW/2 equals vW+dd/2, so the zh button ending at vW and the en button starting at
        // vW+dd sit symmetrically about the middle of the language row.
        AndroidUtils.setFrameLayoutMargins(vW-sW,(langH-bW)/2,sW,bW, languageZhBtn);
        AndroidUtils.setFrameLayoutMargins(vW+dd,(langH-bW)/2,sW,bW, languageEnBtn);
        AndroidUtils.setFrameLayoutMargins(0,0,vW/2,vH, wifiText);
        AndroidUtils.setFrameLayoutMargins(vW/2+dd,(vH-bW)/2,sW*3,bW, wifiInput);
        AndroidUtils.setFrameLayoutMargins(vW/2+3*sW+2*dd,(vH-bW)/2,sW,bW, wifiBtn);

        // In this layout only the control-mode label gets padding: dd on the left.
        ctrlModeText.setPadding((int) dd, 0, 0, 0);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,th*0.55f);

        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);
        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.55f);

        wifiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        ctrlModeLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        ctrlModeRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        upgradeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageZhBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageEnBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageJaBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageDeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageFrBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageItBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageEsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageKoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageTrBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);
        languageRuBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,bW*0.35f);

        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, ctrlModeView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, udrlView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, languageView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, helpView);
        AndroidUtils.setRoundedBackground(Color.DKGRAY,0,0,rr, upgradeItem);
        
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, ctrlModeLeftBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, ctrlModeRightBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, helpBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, wifiBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, upgradeBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageZhBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageEnBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageJaBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageDeBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageFrBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageItBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageEsBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageKoBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageTrBtn);
        AndroidUtils.setRoundedBackground(COLOR_BTN_BG,0,0,rr, languageRuBtn);
    }

    @Override
    public void onClick2(lxVTextBtn v) {
        // The show button calls selectUdrlMode(false), which marks the show button as selected,
        // and stores false. The hide button does the reverse. onCreate reads the same key with a
        // default of false, so the show button starts selected.
        if(v==udrlShowBtn){
            selectUdrlMode(false);
            PrefHelper.put(this,"UserDataUdrlMode",false);
        }else if(v==udrlHideBtn){
            selectUdrlMode(true);
            PrefHelper.put(this,"UserDataUdrlMode",true);
        }
    }

    //     WifiToggle    ------------------------------------------
    public final void initWifi() {
        // Looked up here rather than in initViews. The stored flag is read and handed to
        // setWifiViewVisible, which decides the row's final visibility.
        wifiView = findViewById(R.id.act_set_wifi_view);
        wifiText = findViewById(R.id.act_set_wifi_text);
        wifiBtn = findViewById(R.id.act_set_wifi_btn);
        wifiBtn.setOnClickListener(this);
        wifiInput = findViewById(R.id.act_set_wifi_ipt);
        wifiInput.setInputInfo(lgInputView.InputType.TEXT,"","WiFi SSID");
        boolean isVisible=(Boolean)PrefHelper.get(this, "UserDataSetWiFi",false);
        setWifiViewVisible(isVisible);
    }

    //    Locale ---------------------------------------
    public void applyStoredLocale() {
        // Reads the saved locale, defaulting to English, and falls back to "en" if the stored
        // language is empty. The result is then pushed into this activity's resource
        // configuration.
        Locale defaultLocale = Locale.ENGLISH;
        String languageCode = WindowHelper.getLocale(this, defaultLocale).getLanguage();
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = defaultLocale.getLanguage();
        }
        // Only the language code is carried over, so a saved country part is dropped; for example
        // zh_CN becomes zh.
        Locale targetLocale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = targetLocale;
        resources.updateConfiguration(configuration, displayMetrics);
        if (DEBUG) Log.d(TAG,"加载语言: "+targetLocale.getLanguage());
    }

    @Override
    public void onBackPressed() {
        // While the upgrade overlay is up, back detaches this listener, calls stopUpdateFw and closes
        // the overlay instead of leaving the page, so later progress callbacks no longer reach it.
        if(upgradeView.getVisibility()==View.VISIBLE){
            sdkManager.fwUpdateListener = null;
            sdkManager.stopUpdateFw();
            upgradeView.setVisibility(View.GONE);
            return;
        }
        // With no upgrade overlay showing, back just closes the page.
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatches on view id. The language cases only set label, and the language work happens
        // after the switch. The return statements in the upgrade and Wi-Fi cases skip that step,
        // which matters nothing there because label stays null.
        int id = v.getId();
        String label = null;
        switch (id) {
            case R.id.act_set_return_btn:
                finish();
                break;
            case R.id.act_set_title:
                // Counts plain taps on the title. onLongClick acts only when this reaches exactly
                // 10, then resets it.
                titleClickCount++;
                if (DEBUG) Log.d(TAG,"on Title Click: " +titleClickCount);
                break;
            case R.id.act_set_language_zh:
                // Locale.CHINA.getLanguage() yields "zh", the same code updateLanguageColors
                // compares against Locale.CHINESE.
                label=Locale.CHINA.getLanguage();
                break;
            case R.id.act_set_language_en:
                label= Locale.ENGLISH.getLanguage();
                break;
            case R.id.act_set_language_ru:
                label = WindowHelper.LANG_RU;
                break;
            case R.id.act_set_language_tr:
                label = WindowHelper.LANG_TR;
                break;
            case R.id.act_set_language_ja:
                label=Locale.JAPANESE.getLanguage();
                break;
            case R.id.act_set_language_de:
                label=Locale.GERMAN.getLanguage();
                break;
            case R.id.act_set_language_fr:
                label=Locale.FRENCH.getLanguage();
                break;
            case R.id.act_set_language_it:
                label=Locale.ITALIAN.getLanguage();
                break;
            case R.id.act_set_language_es:
                label=WindowHelper.LANG_ES;
                break;
            case R.id.act_set_language_ko:
                label=Locale.KOREAN.getLanguage();
                break;

            case R.id.act_set_ctrlMode_l:
                selectCtrlHand(false);
                // Left stores false and right stores true. onCreate restores the value with a
                // default of false, so the left button starts highlighted.
                PrefHelper.put(this,"UserDataRLHand",false);
                break;
            case R.id.act_set_ctrlMode_r:
                selectCtrlHand(true);
                PrefHelper.put(this,"UserDataRLHand",true);
                break;
            case R.id.act_set_help:
                startActivity(new Intent(this,HelpActivity.class));
                break;

            case R.id.act_set_upgrade: {
                if (DEBUG) Log.d(TAG,"Upgrade enable:"+MainActivity.fileThreadEnabled+"  support:"+sdkManager.canUpdateFw());
                // This runs only when MainActivity enables upgrades. Without an external files
                // directory it does nothing, and it needs the SDK open and able to take an upgrade.
                if (!MainActivity.fileThreadEnabled) {
                    AndroidUtils.showToast(this, getString(R.string.NoUpdate));
                } else {
                    // getExternalFilesDir returns null when shared storage is unavailable. In that
                    // case the tap ends silently, with no toast.
                    File extFileDir = getExternalFilesDir(null);
                    if (extFileDir == null) {
                        break;
                    }
                    if (!sdkManager.isOpen() || !sdkManager.canUpdateFw()) {
                        AndroidUtils.showToast(this, getString(R.string.plsConnect));
                        return;
                    }
//                    升级文件
                    String path = extFileDir.getAbsolutePath() + "/JL_ACSFC_pk.bfu";
                    // The upgrade file is read from the app's external files directory.
                    // startUpdateFw returns a negative value on failure.
                    int eid=sdkManager.startUpdateFw(path);
                    // The listener is attached before the result is checked. On a negative id,
                    // stopUpdateFw is called and the overlay stays hidden.
                    sdkManager.fwUpdateListener = this;

                    // Progress is reset to 0 before the overlay is shown, so an earlier run's
                    // percentage never flashes.
                    getUpgradeView(this).setProgess(0);
                    getUpgradeView(this).setVisibility(eid>=0?View.VISIBLE:View.GONE);
                    if(eid<0){
                        sdkManager.stopUpdateFw();
                        // The failure code is shown in the same hex format as onFwProgress errors.
                        AndroidUtils.showToast(this,String.format(Locale.ENGLISH,"error:0x%08x",eid));
                    }
                    if (DEBUG) Log.d(TAG,"onActivityResult: " + path);
                    if (DEBUG) Log.d(TAG,"onBtn2Click: " + lxPro.GetEidInFo(eid));
                }
                break;
            }
            case R.id.act_set_wifi_btn: {
                String ssid=wifiInput.getText();
                // The SSID is checked for emptiness before the connection, so an empty field never
                // reaches the SDK.
                if(TextUtils.isEmpty(ssid)){
                    AndroidUtils.showToast(this,"请输入WiFi SSID.");
                    return;
                }
                if (DEBUG) Log.d(TAG,"onClick: wifi ssid:"+wifiInput.getText());
                if(!sdkManager.isOpen()) {
                    AndroidUtils.showToast(this,getString(R.string.plsConnect));
                    return;
                }
                // A negative code is turned into text by getErrorText; any other code shows a
                // fixed success message.
                int code = sdkManager.setWiFiName(ssid);
                String msg;
                if(code<0)msg=sdkManager.getErrorText(code);else msg="成功";
                AndroidUtils.showToast(this,"设置:"+msg);
                if (DEBUG) Log.d(TAG,"设置:["+code+"]:"+msg);
            }
            break;
        }
        //        语言选择
        if (label != null) {
            // The highlight is updated first. setLanguage then returns early if the language is
            // already current, leaving only the colors changed; otherwise it recreates the page.
            updateLanguageColors(label);
            setLanguage(label);
        }
    }
    
    @Override
    public boolean onLongClick(View v) {
        // Returning true for the title consumes the long press, so Android does not also deliver a
        // click for it.
        int id = v.getId();
        switch (id) {
            case R.id.act_set_title:
                if (DEBUG) Log.d(TAG,"on Title Long Click: " +titleClickCount);
                // Exactly 10 taps are needed; 9 or 11 taps followed by a long press only reset the
                // counter.
                if(titleClickCount==10) {
//                    WiFi设置
                    boolean showWifi=!(Boolean) PrefHelper.get(this, "UserDataSetWiFi",false);
                    setWifiViewVisible(showWifi);
                    PrefHelper.put(this, "UserDataSetWiFi",showWifi);
                    if (DEBUG) Log.d(TAG,"切换WiFi: " +showWifi+"  升级设置:"+MainActivity.fileThreadEnabled);
                }
                titleClickCount=0;
                return true;
        }
        // Long presses on any other view are not consumed.
        return false;
    }


    //    ------------------------------------------ 语言按钮高亮
    public final void updateLanguageColors(String languageCode) {
        // Each flag is true when the given code is a prefix of that button's language code; for
        // example "en" matches only English. A code such as "pt" matches none of them, and English
        // is then highlighted.
        boolean isZh = Locale.CHINESE.getLanguage().startsWith(languageCode);
        boolean isEn = Locale.ENGLISH.getLanguage().startsWith(languageCode);
        boolean isJa = Locale.JAPANESE.getLanguage().startsWith(languageCode);
        boolean isDe = Locale.GERMAN.getLanguage().startsWith(languageCode);
        boolean isFr = Locale.FRENCH.getLanguage().startsWith(languageCode);
        boolean isIt = Locale.ITALIAN.getLanguage().startsWith(languageCode);
        boolean isEs = WindowHelper.LANG_ES.startsWith(languageCode);
        boolean isKo = Locale.KOREAN.getLanguage().startsWith(languageCode);
        boolean isTr = WindowHelper.LANG_TR.startsWith(languageCode);
        boolean isRu = WindowHelper.LANG_RU.startsWith(languageCode);
        // 未知语言时默认高亮英文
        boolean isOther = !isZh && !isEn && !isJa && !isDe && !isFr && !isIt && !isEs && !isKo && !isTr && !isRu;
        languageZhBtn.setTextColor(isZh ? COLOR_SELECTED : Color.WHITE);
        languageEnBtn.setTextColor(isEn || isOther ? COLOR_SELECTED : Color.WHITE);
        languageJaBtn.setTextColor(isJa ? COLOR_SELECTED : Color.WHITE);
        languageDeBtn.setTextColor(isDe ? COLOR_SELECTED : Color.WHITE);
        languageFrBtn.setTextColor(isFr ? COLOR_SELECTED : Color.WHITE);
        languageItBtn.setTextColor(isIt ? COLOR_SELECTED : Color.WHITE);
        languageEsBtn.setTextColor(isEs ? COLOR_SELECTED : Color.WHITE);
        languageKoBtn.setTextColor(isKo ? COLOR_SELECTED : Color.WHITE);
        languageTrBtn.setTextColor(isTr ? COLOR_SELECTED : Color.WHITE);
        languageRuBtn.setTextColor(isRu ? COLOR_SELECTED : Color.WHITE);
    }

    //    ------------------------------------------
    public final void selectUdrlMode(boolean isShow) {
        // isShow=true selects the hide button and false selects the show button, matching the
        // calls in onClick2.
        udrlShowBtn.setBtnSelected(!isShow);
        udrlHideBtn.setBtnSelected(isShow);
        if (DEBUG) Log.d(TAG,"onSelUdrlMode: "+isShow);
    }

    public final void selectCtrlHand(boolean rhand) {
        // rhand=true highlights the right-hand button and false the left-hand one.
        ctrlModeLeftBtn.setTextColor(rhand ? Color.WHITE : COLOR_SELECTED);
        ctrlModeRightBtn.setTextColor(rhand ? COLOR_SELECTED : Color.WHITE);
    }

    // WiFi设置项始终隐藏
    public final void setWifiViewVisible(boolean isVisible) {
        isVisible=false;
        wifiView.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void setLanguage(String label) {
        // An empty label is ignored. Matching the current language returns before recreate, so
        // choosing the active language does not restart the page.
        if (TextUtils.isEmpty(label)) {
            return;
        }
        Locale currentLocale = WindowHelper.getLocale(this, Locale.ENGLISH);
        if (currentLocale != null && label.equals(currentLocale.getLanguage())) {
            return;
        }
        Locale newLocale = new Locale(label);
        // The locale is saved before recreate, so the new instance's onCreate applies it when it
        // calls WindowHelper.applyLocale.
        WindowHelper.saveLocale(this, newLocale);
        WindowHelper.applyLocale(this);
        // recreate destroys this instance; its onDestroy drops the upgrade listener if it still
        // points here.
        recreate();
    }

    public static lxUpgradeView getUpgradeView(SetActivity activity) {
        // Returns the field as is, which is null before initViews has run.
        return activity.upgradeView;
    }

    //  --------------------------------------------------
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout is computed once in onCreate; this override only passes the change on to the
        // superclass.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The locale is applied before setContentView so inflated strings use
        // the saved language. initViews and initWifi must run before layoutLandscape, and the
        // preference sync comes last because it styles those views. FLAG_KEEP_SCREEN_ON keeps the
        // display awake while this page is open.
        super.onCreate(savedInstanceState);
        WindowHelper.applyLocale(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set);
        initViews();
        //WiFi设置
        initWifi();
        layoutLandscape();
//        状态同步
        selectCtrlHand((Boolean)PrefHelper.get(this, "UserDataRLHand",false));
        // The language highlight comes from the saved locale with English as default, not from a
        // PrefHelper key like the other two settings.
        updateLanguageColors(WindowHelper.getLocale(this, Locale.ENGLISH).getLanguage());
        selectUdrlMode((Boolean)PrefHelper.get(this, "UserDataUdrlMode",false));
    }

    @Override
    public void onDestroy() {
        // The shared SDK outlives this page, so an upgrade listener left after the upgrade ends
        // is dropped here.
        if (sdkManager.fwUpdateListener == this) sdkManager.fwUpdateListener = null;
        super.onDestroy();
    }
}
