/*
 * Runs a password screen in one of two modes, picked by a boolean intent extra: a reset mode
 * (email, new password, confirmation and an emailed verification code) and a change mode for a
 * logged-in user (old password, new password, confirmation). onLayoutReady reads the extras and
 * builds the views, onScreenMetricsChanged sizes and places them as fractions of the screen, and
 * onClick sends each tap to sending the code or to submitting. Sending a code disables its button
 * and starts a CountdownThread that ticks every 100 ms and posts the remaining seconds to the UI
 * until 60 s have passed. Each CloudApi reply is moved to the UI thread, hides the loading view
 * and shows a toast; a successful reset hands the email and new password back to the caller.
 */
package com.renberio.camtechfpv.actOther;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxInputView;
import com.renberio.camtechfpv.myview.lxLoadView;

import unnamed.ViewUtils;
import unnamed.CloudApi;
import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.AppLog;

/**
 *  设置密码  （旧密码是否正确验证）验证码验证
 */

public class ActSetPwd extends ActBasic implements View.OnClickListener{

    public final static String TAG = "ActSetPwd";
    public  final static String SET_PWD_TYPE_EXTRA_KEY = "eSetPwdType";  // 是设置密码（true）  还是 修改密码（false） -- boolean
    public final static String EMAIL_EXTRA_KEY = "eEmailKey";   // 邮箱
    /**
     * Written only into the result intent on a successful reset, while EMAIL_EXTRA_KEY is both
     * read on start and written back on success.
     */
    public final static String PWD_EXTRA_KEY = "ePawdKey";      // 新密码字符串
    public final static String USER_ID_EXTRA_KEY = "eUserIdKey";


    /**
     * 60000 ms; the countdown label shows (60000 - elapsed) / 1000 whole seconds, so 12300 ms
     * elapsed reads "47s".
     */
    public final static long CODE_TIMEOUT_MS = 60*1000;  // 验证码倒计时60s


    public boolean  isSetPwdType = false;   // true : 设置密码类型  忘记密码时
    public String   email = null; // 设置密码类型时 用于自动填充账号输入框
    /**
     * Read as a long extra with a default of -1; submitPasswordChange rejects any negative value
     * before sending a request.
     */
    public long     userId = -1;  // 用户ID  -1 表明用户未登录


    public    ViewGroup rootView = null;
    public    lxImg     backButton = null;
    public    TextView  titleView = null;
    public    FrameLayout   contentLayout = null; // 中间内容部分
    /**
     * Holds two different values: the email in reset mode, and the old password in change mode.
     */
    public    lxInputView accountInput = null;
    public    lxInputView newPwdInput = null;
    public    lxInputView confirmPwdInput = null;
    public    lxInputView codeInput = null;
    public    TextView  sendCodeView = null;
    public    Button      submitButton = null;



    @Override
    public void onLayoutReady() {

        rootView = getViewGroup(0);
        rootView.setVisibility(View.VISIBLE);
        if(rootView == null)return;
        Intent intent = getIntent();

        // The extras are read before any view is created, because the title, the first row's input
        // type and prefill, and the code row's visibility all depend on the mode.
        isSetPwdType = intent.getBooleanExtra(SET_PWD_TYPE_EXTRA_KEY,false); // 标记是否为设置密码类型
        email = intent.getStringExtra(EMAIL_EXTRA_KEY);
        userId  =  intent.getLongExtra(USER_ID_EXTRA_KEY,-1);


        rootView.setBackgroundColor(0xFFEDEDED);
        // A tap on empty background closes the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {ViewUtils.hideKeyboard(ActSetPwd.this);}});

        // 界面标题
        titleView = ViewFactory.createTextView(this,rootView,getString(isSetPwdType?R.string.actpwdcode_title:R.string.actpwdold_title),0xFF333333,0,null);
        // 返回按钮
        backButton = ViewFactory.createImageButton(this,rootView,false,R.mipmap.return_btn_pre,R.mipmap.return_btn_sel,this);


        // Holds the input rows. onScreenMetricsChanged positions these rows relative to this layout, not
        // rootView.
        contentLayout = ViewFactory.createFrameLayout(this,rootView,-1);

        // 账号（或旧密码）输入
        accountInput   = ViewFactory.addInputView(this,contentLayout,isSetPwdType?lxInputView.InputType.EMAIL:lxInputView.InputType.PASW,isSetPwdType?email:null,getString(isSetPwdType?R.string.actpwdcode_account:R.string.actpwdold_oldpwd));
        // 新密码输入
        newPwdInput = ViewFactory.addInputView(this,contentLayout,lxInputView.InputType.PASW,null,getString(R.string.actpwdold_newpwd));
        // 确认密码输入
        confirmPwdInput = ViewFactory.addInputView(this,contentLayout,lxInputView.InputType.PASW,null,getString(R.string.actpwdold_coldpwd));
        // 验证码输入框
        codeInput = ViewFactory.addInputView(this,contentLayout,lxInputView.InputType.PASWVIS,null,getString(R.string.checkCodeTxt));
        // 发送验证码操作
        sendCodeView = ViewFactory.createTextView(this,contentLayout,getString(R.string.checkCodeTxt),0xffffffff,0,this);
        // 确定提交按钮
        submitButton = ViewFactory.addButton(this,rootView,getString(R.string.actpwdold_submitbtn),0xffffffff,this);

        // 统一设置属性
        titleView.setBackgroundColor(0xffffffff);
        // Transparent row backgrounds let the surrounding layout's colour show through.
        accountInput.setIptBackgroundColor(0x00000000);
        newPwdInput.setIptBackgroundColor(0x00000000);
        confirmPwdInput.setIptBackgroundColor(0x00000000);
        codeInput.setIptBackgroundColor(0x00000000);

        // The code row is shown only in reset mode. onScreenMetricsChanged sizes contentLayout for 4 rows in
        // that mode and 3 otherwise.
        codeInput.setVisibility(isSetPwdType?View.VISIBLE:View.GONE);
        sendCodeView.setVisibility(isSetPwdType?View.VISIBLE:View.GONE);


    }

    @Override
    public void onScreenMetricsChanged(float w, float h) {

         // Example with w=1080, h=1920: uncutW=972, textH=124.8, inputCtrlH=115.2,
         // inputTextH=46.08, formTop=170.88, btnW=583.2, btnH=96.
         float uncutW = 0.9f * w;      // uncutW (未裁剪)相对于父容器 有不会被使用到的部分
         float textH = 0.065f*h;       // 标题栏容器  用于内部 各个子控件显示定位
         float inputCtrlH = 0.06f * h;  // 所有输入框高度
         float inputTextH = 0.4f * inputCtrlH; // 输入框文字大小
         float formTop  = textH + inputTextH;  // 表单内容起始位置
         float btnW = 0.6f * uncutW;     // 按钮宽度
         float btnH = 0.05f * h;          // 按钮高度

         // 标题字体更新
         titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,inputTextH);
         // 提交按钮字体更新
         submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,inputTextH);
         float sendCodeTextH = 0.3f * inputCtrlH; // 验证码文字大小
         // 验证码文字大小
         sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,sendCodeTextH);

         // The send-code width is the measured text width plus half a button height, clamped to
         // the range [2*btnH, uncutW - 2*btnH]; with btnH=96 that is between 192 and 780.
         float sendCodeTextW = Math.max(ViewUtils.measureTextWidth(sendCodeView),0) + 0.5f*btnH;   // 验证码按钮宽度
          float minW = 2 * btnH;
          if(sendCodeTextW < minW)sendCodeTextW = minW;
          else if(sendCodeTextW > uncutW - minW)sendCodeTextW = uncutW - minW;


        // 根据需要显示的"表单"内容项数目 作为"输入框"显示区域
         int formRowCount = isSetPwdType? 4:3;

          // 标题栏容器
          AndroidUtils.setFrameLayoutMargins(0,0,w,textH,titleView);
          // 返回按钮
          AndroidUtils.setFrameLayoutMargins(0,0,textH,textH,backButton);

          // 表单内容部分
        AndroidUtils.setFrameLayoutMargins(0,formTop,w,formRowCount*inputCtrlH,contentLayout);
         // 提交按钮
        AndroidUtils.setFrameLayoutMargins((w-btnW)/2.0f,formTop+(formRowCount*inputCtrlH+inputCtrlH),btnW,btnH,submitButton);


         // 输入框 和 验证码显示按钮 位置
        float leftDis    = (w-uncutW)/2.0f;
        // Zero because rows are placed inside contentLayout, which already starts at formTop.
        float topDis     = 0;
          // 帐号
        AndroidUtils.setFrameLayoutMargins(leftDis,topDis,uncutW,inputCtrlH,accountInput);
        // Each row goes one inputCtrlH below the last, so the rows sit at 0, 1, 2 and 3 times
        // inputCtrlH inside contentLayout, and the submit button sits one empty row below the
        // form.
        topDis += inputCtrlH;
          // 新密码
        AndroidUtils.setFrameLayoutMargins(leftDis,topDis,uncutW,inputCtrlH,newPwdInput);
        topDis += inputCtrlH;
          // 确认密码
        AndroidUtils.setFrameLayoutMargins(leftDis,topDis,uncutW,inputCtrlH,confirmPwdInput);
        // The code row is at 3*inputCtrlH. The send-code view is centred in it by an offset of
        // (inputCtrlH - btnH)/2, which is 9.6 in the example, and it is drawn at 90% of its slot.
        // The code input takes the rest of the width.
        topDis += inputCtrlH;

          // 验证码显示控件
        AndroidUtils.setFrameLayoutMargins(leftDis,topDis+(inputCtrlH-btnH)/2.0f,0.9f*sendCodeTextW,btnH,sendCodeView);
          // 验证码输入框
        AndroidUtils.setFrameLayoutMargins(leftDis+sendCodeTextW,topDis,uncutW-sendCodeTextW,inputCtrlH,codeInput);

        // 按钮边框
           // 设置
          ViewUtils.setRoundedBackground(0xff008881,0,0,0.150f*btnH,sendCodeView);
            // 提交
          ViewUtils.setRoundedBackground(0xff008881,0,0,0.150f*btnH,submitButton);

          // 设置padding 增大 点击区域
        int codePad = (int)(0.1f*btnH);
          // Horizontal padding of (int)(0.1*btnH), so 9 px when btnH is 96, because the cast
          // truncates.
          sendCodeView.setPadding(codePad,0,codePad,0);


    }

    @Override
    public void onResumeInit() {

    }


    // 验证码倒计时线程
    public CountdownThread countdownThread = null;

    /**
     * A countdown is active exactly while countdownThread is non-null; stopCountdown sets it back
     * to null.
     */
    public boolean isCountingDown(){
        return countdownThread!=null;
    }


    /** 发送验证码到指定邮箱 */
    public final synchronized void sendVerifyCode(){
        // This method holds the activity lock, the same lock that start/stopCountdown take, so a
        // repeated request during the 60 s window returns here.
        if(isCountingDown()){
            return;
        }

        String accountEmail = accountInput.getText();
        // isEmailValid returns -1 for empty and 0 for a bad format; any other value goes on. The
        // reset submit is stricter and accepts only 1.
        int emailCheck = ViewUtils.isEmailValid(accountEmail);
        if(-1 == emailCheck){
            ViewUtils.showToast(this,getString(R.string.iptEmailEmpty));
            return;
        }
        if(0 == emailCheck){
            ViewUtils.showToast(this, getString(R.string.EmailFormatError));
            return;
        }
        // The button is disabled and the countdown started before the request goes out, so the 60
        // s lock applies whether the request later succeeds or fails.
        setSendCodeButtonState(false);
        ViewUtils.hideKeyboard(this);
        startCountdown();
        final lxLoadView load = getLoadView();
        if(load == null)return;
        // The loading overlay's 10000 limit is separate from the 30000 passed to CloudApi.request;
        // when the overlay times out it only shows a toast.
        load.show(getString(R.string.sendNetWorkRq),10000,new lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView loadView) {
                ViewUtils.showToast(ActSetPwd.this,getString(R.string.rqTimeOut));
            }
        });


        CloudApi.request(CloudApi.checkCodeRequest(accountEmail),30000,null,new CloudApi.RequestCallback() {
            @Override
            public void onResult(Object tag, final String body) {

                // The reply is posted with runOnUiThread because handling it touches views and
                // shows toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        lxLoadView loadView = getLoadView();
                        if(loadView!=null)loadView.hide();

                        // The response is built from the raw body; a code of 0 means success.
                        CloudApi.Response result = new CloudApi.Response(body);

                        // A result code of 0 means success. Any other code shows the message
                        // CloudApi.Response derives from the body.
                        if(0 == result.code){
                            // 操作成功
                            ViewUtils.showToast(ActSetPwd.this, getString(R.string.rqSuccess));
                        }else{
                            ViewUtils.showToast(ActSetPwd.this,result.getErrorMsg(ActSetPwd.this));
                        }

                    }
                });

            }
        });

    }


    /** 提交重新设置密码 */
    public final void   submitPasswordReset(){

        ViewUtils.hideKeyboard(this);

        // Declared final because the callback captures them to build the result intent.
        final String accountEmail = accountInput.getText();
        final String newPassword = newPwdInput.getText();
        String  confirmPwd = confirmPwdInput.getText();
        String  verifyCode = codeInput.getText();

        // Only the account is logged, not either password.
        AppLog.log(TAG,"通过验证码 重置密码 acc:%s",accountEmail);

        if(TextUtils.isEmpty(accountEmail)){
            ViewUtils.showToast(this,getString(R.string.iptEmailEmpty));
            return;
        }
        // Unlike sendVerifyCode, anything other than exactly 1 is rejected here.
        if(1 != ViewUtils.isEmailValid(accountEmail)){
            ViewUtils.showToast(this,getString(R.string.EmailFormatError));
            return;
        }
        if(TextUtils.isEmpty(newPassword)){
            ViewUtils.showToast(this,getString(R.string.iptPwdIsEmpty));
            return;
        }

        // An empty confirmation fails here too, because newPassword is already known to be non-empty.
        if(!newPassword.equals(confirmPwd)){
            ViewUtils.showToast(this,getString(R.string.iptPwdUnEquTip));
            return;
        }
        if(TextUtils.isEmpty(verifyCode)){
            ViewUtils.showToast(this,getString(R.string.iptPCodeTip));
            return;
        }
        final lxLoadView load = getLoadView();
        if(load == null)return;
        load.show(getString(R.string.sendNetWorkRq),10000,new lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView loadView) {
                ViewUtils.showToast(ActSetPwd.this,getString(R.string.rqTimeOut));
            }
        });

        // Sends the email, the new password and the verification code the user entered.
        CloudApi.request(CloudApi.resetPwdRequest(accountEmail,newPassword,verifyCode),15000,null,new CloudApi.RequestCallback() {
            @Override
            public void onResult(Object tag, final String body) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        lxLoadView loadView = getLoadView();
                        if(loadView!=null)loadView.hide();


                        CloudApi.Response resetResult = new CloudApi.Response(body);
                        if(0 == resetResult.code){
                            ViewUtils.showToast(ActSetPwd.this,getString(R.string.rqSuccess));
                            // The password fields are cleared before the activity finishes.
                            getNewPwdInput(ActSetPwd.this).setText(null);
                            getConfirmPwdInput(ActSetPwd.this).setText(null);

                            // 将Email和新密码返回给调用界面
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(EMAIL_EXTRA_KEY,accountEmail);
                            resultIntent.putExtra(PWD_EXTRA_KEY,newPassword);
                            // RESULT_OK carries the email and new password under the same keys
                            // this screen reads and defines, so the caller can fill in its login
                            // form.
                            setResult(RESULT_OK,resultIntent);


                            finish();

                        }else{
                            ViewUtils.showToast(ActSetPwd.this,resetResult.getErrorMsg(ActSetPwd.this));
                        }



                    }
                });

            }
        });

    }


    /** 提交 修改密码 */
    public final void   submitPasswordChange(){

        ViewUtils.hideKeyboard(this);

        // In change mode the first row is a password field holding the old password.
        final String oldPassword = accountInput.getText();      // 账号/旧密码
        final String newPassword = newPwdInput.getText();       // 新密码
        String  confirmPwd = confirmPwdInput.getText();       // 确认密码


        if(userId<0){
            // 如果用户未登录 userId将初始化为 -1
            ViewUtils.showToast(this,getString(R.string.withoutLogin));
            return;
        }


        // 用户填充信息检测
        if(TextUtils.isEmpty(oldPassword)){
            ViewUtils.showToast(this,getString(R.string.iptEmailEmpty));
            return;
        }

        if(TextUtils.isEmpty(newPassword)){
            ViewUtils.showToast(this,getString(R.string.iptPwdIsEmpty));
            return;
        }

        if(!newPassword.equals(confirmPwd)){
            ViewUtils.showToast(this,getString(R.string.iptPwdUnEquTip));
            return;
        }


        final lxLoadView load = getLoadView();
        if(load == null)return;
        load.show(getString(R.string.sendNetWorkRq),10000,new lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView loadView) {
                ViewUtils.showToast(ActSetPwd.this,getString(R.string.rqTimeOut));
            }
        });

        // The arguments go as userId, new password, then old password.
        CloudApi.request(CloudApi.changePwdRequest(userId,newPassword,oldPassword),15000,null,new CloudApi.RequestCallback() {
            @Override
            public void onResult(Object tag, final String body) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        lxLoadView loadView = getLoadView();
                        if(loadView!=null)loadView.hide();


                        CloudApi.Response changeResult = new CloudApi.Response(body);
                        if(0 == changeResult.code){

                            ViewUtils.showToast(ActSetPwd.this,getString(R.string.rqSuccess));

                            getNewPwdInput(ActSetPwd.this).setText(null);
                            getConfirmPwdInput(ActSetPwd.this).setText(null);


                            // A successful change finishes without setting a result, unlike the
                            // reset path.
                            finish();

                        }else{
                            ViewUtils.showToast(ActSetPwd.this,changeResult.getErrorMsg(ActSetPwd.this));
                        }



                    }
                });

            }
        });


    }



    /**
     * When disabled, the click listener is removed so taps do nothing, the view dims to 0.3 alpha
     * and shows "60s" until the first countdown tick replaces it. When enabled, the label and a
     * normal/pressed colour list come back.
     */
    public final void  setSendCodeButtonState(boolean enable){

        sendCodeView.setOnClickListener(enable?this:null);
        sendCodeView.setAlpha(enable?1:0.3f);
        sendCodeView.setText(enable?getString(R.string.checkCodeTxt):"60s");
        if(enable){
            ViewUtils.setTextColorStateList(this,sendCodeView,0xffffffff,0x80999999);
        }else{
            sendCodeView.setTextColor(0xffffffff);
        }
    }

    public void  startCountdown(){
        // Any running thread is flagged and interrupted first, so at most one countdown thread
        // stays referenced.
        stopCountdown();
        synchronized (ActSetPwd.this){
            if(null == countdownThread){
                countdownThread = new CountdownThread();
                countdownThread.start();
            }
        }
    }

    public void  stopCountdown(){
        synchronized (ActSetPwd.this){
            if(null != countdownThread){
                // The flag ends the loop, and interrupt wakes the thread from sleep so its catch
                // returns at once.
                countdownThread.stopped = true;
                countdownThread.interrupt();
                countdownThread = null;
            }
        }
    }



    @Override
    public void onClick(View v) {

        // Taps reach sendCodeView only while it is enabled, because disabling removes this
        // listener.
        if(v == backButton){
            finish();
        }else if(v == submitButton){
            if(isSetPwdType){
                submitPasswordReset();
            }else{
                submitPasswordChange();
            }

        }else if(v ==  sendCodeView){
            sendVerifyCode();
        }
    }



    /*计时器*/
    public class CountdownThread extends Thread {
        public boolean stopped = false;
        /**
         * Zero until the first tick, so the 60 s is measured from about 100 ms after the thread
         * starts.
         */
        public long startTime = 0;
        @Override
        public void run() {

            while (!stopped) {
                try { Thread.sleep(100);}
                catch (Exception exp) {return;}
                // Ticks are skipped until the send-code view exists.
                if (getSendCodeView(ActSetPwd.this) == null) continue;
                final long now = System.currentTimeMillis();
                if (startTime == 0) startTime = now;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 时间用完的话
                        if (now - startTime >= CODE_TIMEOUT_MS) {
                            stopCountdown();
                            setSendCodeEnabled(ActSetPwd.this,true);
                        } else {
                            getSendCodeView(ActSetPwd.this).setText((CODE_TIMEOUT_MS-(now - startTime))/1000 + "s");
                        }
                    }
                });
            }



        }
    }


    /**
     * Static accessors through which the inner thread and callbacks reach the activity's views and
     * button state.
     */
    public static TextView getSendCodeView(ActSetPwd  act){
        return act.sendCodeView;
    }

    public static lxInputView getNewPwdInput(ActSetPwd act){
        return act.newPwdInput;
    }

    public static lxInputView getConfirmPwdInput(ActSetPwd act){
        return act.confirmPwdInput;
    }

    public static void setSendCodeEnabled(ActSetPwd act,boolean enable){
        act.setSendCodeButtonState(enable);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
