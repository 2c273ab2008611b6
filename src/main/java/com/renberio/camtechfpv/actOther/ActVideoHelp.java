/*
 * Shows a fullscreen help page: a background image, a back button and two image-with-text buttons
 * placed side by side in the centre. Tapping either button opens ActPlayerHelp with the id of a
 * raw video resource in a Bundle, the left button passing one video and the right button the
 * other. onCreate builds the views and runs updateLayout once, placing each view from the screen
 * size.
 */
package com.renberio.camtechfpv.actOther;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import unnamed.AndroidUtils;

public class ActVideoHelp extends ActBasic  implements lxVTextBtn.ClickListener  {
    public final static  String TAG = "ActVideoHelp";

    public FrameLayout  mainLayout = null;
    public ImageView        bgView = null ;
    public lxVTextBtn leftButton = null , rightButton = null;
    public lxImg backImg;

    @Override
    public void onClick2(lxVTextBtn view) {
        Bundle params = new Bundle();
        // The left button picks videohelp1; any other button picks videohelp2.
        params.putInt(ActPlayerHelp.PLAY_RID_KEY, view == leftButton ? R.raw.videohelp1 : R.raw.videohelp2);
        AndroidUtils.startActivityByClass(this, ActPlayerHelp.class, params);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 更新布局
     */

    private void updateLayout(){

        float dW =  this.getScreenWidth() , dH = this.getScreenHeight();

        float  backImgH       = dH*0.110f;   // 返回按钮大小

        // 按钮高度
        float  sW        = Math.min(dW,dH);
        // Button height is 380/720 of the shorter screen side, and width is that times 0.75789475,
        // the same ratio given to setImgScl. On 1920x1080 that gives btnH=570, btnW≈432, btnY=255,
        // left x=474 and right x=1014, so the buttons are 0.1*dH = 108 apart.
        float btnH       = sW*380.0f/720.0f;
        float btnW       = btnH*0.75789475f;


        float  btnY       = (dH-btnH)/2.0f ;
        float  leftBtnX   = dW/2.0f-dH*0.025f*2.0f-btnW;
        float  rightBtnX   = dW/2.0f+dH*0.025f*2.0f ;

        // 首页
        AndroidUtils.setFrameLayoutMargins(0,0,backImgH,backImgH,backImg);
        AndroidUtils.setFrameLayoutMargins(0, 0,dW ,dH ,bgView);
        AndroidUtils.setFrameLayoutMargins(leftBtnX, btnY,btnW ,btnH ,leftButton);
        AndroidUtils.setFrameLayoutMargins(rightBtnX, btnY,btnW ,btnH ,rightButton);

    }


    /**
     * Only the base class handles this; updateLayout runs only from onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Keeps the screen on while this page is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // 保持屏幕常亮
        AndroidUtils.setFullScreen(this, true);
        setContentView(R.layout.activity_basic);
        mainLayout = (FrameLayout)findViewById(R.id.act_main_view);


        bgView   =  new ImageView(this)   ;
        mainLayout.addView(bgView);
        bgView.setBackgroundResource(R.mipmap.videohelp_bg);
        // 创建按钮
        leftButton =  lxVTextBtn.create(this,mainLayout, R.mipmap.videohelp_btn_nor,R.mipmap.videohelp_btn_sel,getString(R.string.VideoHelpBtn1),-1,-1);
        rightButton   = lxVTextBtn.create(this,mainLayout,R.mipmap.videohelp_btn_nor,R.mipmap.videohelp_btn_sel,getString(R.string.VideoHelpBtn2),-1,-1);
        leftButton.clickListener =  this;
        leftButton.setImgScl(0.75789475f);
        leftButton.setTextSizeScl(0.3f);

        rightButton.clickListener=   this;
        rightButton.setImgScl(0.75789475f);
        rightButton.setTextSizeScl(0.3f);

        // 返回按钮
        backImg = new lxImg(this);
        mainLayout.addView(backImg);
        backImg.setStateImages(false,R.mipmap.return_btn_nor,R.mipmap.return_btn_sel);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last because it sets margins on every view created above.
        updateLayout();

    }
}
