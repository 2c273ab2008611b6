/*
 * Runs the sign-in screen: it builds a welcome panel and a login form in code, sizes them from the
 * screen, and sends login or registration requests through CloudApi. Nearly every user action
 * first calls showPrivacyDialog, which returns false and shows a prompt until agreement is stored,
 * so the action stops and must be repeated. A separate stored check-box state turns login, skip
 * and forgot-password on or off. mMode decides whether the main button logs in or registers. A
 * successful login saves the token and a login flag that onCreate reads to go straight to the home
 * screen next time.
 */
package com.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.home.ActHome;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.actOther.ActHtml;
import com.renberio.camtechfpv.actOther.ActSetPwd;
import com.renberio.camtechfpv.lxApplication;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxBtnTextView;
import com.renberio.camtechfpv.myview.lxCountryBtn;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxInputView;
import com.renberio.camtechfpv.myview.lxIptView;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.util.Locale;

import unnamed.AppLog;
import unnamed.CloudApi;
import unnamed.PrefHelper;
import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.ViewUtils;

/**
 * One instance receives plain view clicks, check-box row item clicks and country-button clicks,
 * and each handler tells sources apart by comparing them with its own fields.
 */
public class ActLogin extends ActBasic implements View.OnClickListener,
        lxBtnTextView.OnItemClickListener,
        lxCountryBtn.CountryClickListener {

    public static final String TAG = "ActLogin";

    public ViewGroup mMainPanel = null;
    public ImageView mLogoView = null;
    public lxCountryBtn mCountryBtn = null;
    public lxIptView mEmailIpt = null;
    public lxIptView mPwdIpt = null;
    public TextView mForgetText = null;
    public lxBtn mRegisterBtn = null;
    public lxImg mLoginBtn = null;
    public lxImg mSkipBtn = null;
    public lxBtnTextView mStBtn = null;

    public ViewGroup mWelPanel = null;
    public ImageView mWelLogoView = null;
    public lxBtn mWelRegisterBtn = null;
    public lxBtn mWelLoginBtn = null;

    /**
     * Set once enterApp has run, so later calls from onCreate or the privacy prompt do nothing
     * more.
     */
    public boolean mIsOpenHome = false;

    /**
     * Starts as eLogin and changes only in applyLoginUI; onLogin reads it to choose between login
     * and registration.
     */
    public LoginMode mMode = LoginMode.eLogin;
    /**
     * Holds btnHei from the last layout pass and is used only to size the welcome buttons' rounded
     * backgrounds.
     */
    public float mCtrlSpaceHei = 0;

    /**
     * Holds the agreement check box state, which is separate from PRIVACY_KEY; PRIVACY_KEY is set
     * only when the privacy prompt is accepted.
     */
    public final static String PRIVACY_STATE_KEY = "ePrivacyStateKey";
    public final static String PRIVACY_KEY = "Privacy";
    public final static String PRIVACY_URL = "https://www.umeng.com/page/policy";
    /**
     * onActivityResult matches these codes to tell a country pick apart from a password reset.
     */
    public final static int REQUEST_COUNTRY = 1000;
    public final static int REQUEST_SET_PWD = 1001;

    /**
     * PrefHelper returns an Object, so a missing or non-Boolean value counts as not agreed.
     */
    public static boolean IsPrivacyAgree(@NonNull Context context) {
        Object obj = PrefHelper.get(context, PRIVACY_KEY, false);
        return obj instanceof Boolean && ((Boolean) obj).booleanValue();
    }

    // 登录方式的模式
    public enum LoginMode {
        eNull,
        eLogin,
        eRegister;

        /**
         * Builds a new array on each call, so a caller can change it without affecting others.
         */
        public static LoginMode[] allValues() {
            return new LoginMode[]{eNull, eLogin, eRegister};
        }
    }

    /**
     * Filled from the country picker result in onActivityResult; its code is sent with each
     * registration.
     */
    public final ActCountry.CountryEntry mCountryEntry = new ActCountry.CountryEntry();

    @Override
    public void onLayoutReady() {
        // Index 0 is the login form and index 1 the welcome panel; if either is missing, nothing
        // below runs and every view field stays null.
        mMainPanel = getViewGroup(0);
        mWelPanel = getViewGroup(1);

        if (mMainPanel == null || mWelPanel == null) {
            return;
        }

        mMainPanel.setVisibility(View.VISIBLE);
        mWelPanel.setVisibility(View.GONE);

        // welcomePanel: 点击不穿透
        mWelPanel.setClickable(true);

        // 欢迎面板
        mWelPanel.setBackgroundResource(R.mipmap.loginbgimg);
        mWelLogoView = ViewFactory.createImageView(this, mWelPanel, R.mipmap.logoicon, true);

        mWelRegisterBtn = ViewFactory.createButton(this,
                mWelPanel,
                false,
                getString(R.string.register_tn),
                Color.WHITE, 0xff666666,
                this);

        mWelLoginBtn = ViewFactory.createButton(this,
                mWelPanel,
                false,
                getString(R.string.login_btn),
                Color.WHITE, 0xff666666,
                this);

        // the login form's white text, hints and lines sit on the dark login art
        mMainPanel.setBackgroundResource(R.mipmap.loginbgimg);

        // mainPanel 全局点击时，隐藏软键盘
        mMainPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(ActLogin.this);
            }
        });

        mLogoView = ViewFactory.createImageView(this, mMainPanel, R.mipmap.logoicon, true);

        mCountryBtn = createCountryButton(this, mMainPanel);

        mEmailIpt = ViewFactory.addInput(this,
                mMainPanel,
                R.mipmap.iptemail_icon,
                lxInputView.InputType.EMAIL,
                null,
                getString(R.string.ipthint_email));

        mPwdIpt = ViewFactory.addInput(this,
                mMainPanel,
                R.mipmap.iptpwd_icon,
                lxInputView.InputType.PASW,
                null,
                getString(R.string.ipthint_paswd));

        mForgetText = ViewFactory.createTextView(this,
                mMainPanel,
                getString(R.string.forget_text),
                -1,
                1,
                this);

        mRegisterBtn = ViewFactory.createButton(this,
                mMainPanel,
                false,
                getString(R.string.register_tn),
                Color.WHITE,
                0xff666666,
                this);

        mLoginBtn = ViewFactory.createImageButton(this,
                mMainPanel,
                false,
                R.mipmap.signin_btn_nor,
                R.mipmap.signin_btn_sel,
                this);

        mSkipBtn = ViewFactory.createImageButton(this,
                mMainPanel,
                false,
                R.mipmap.skip_btn_nor,
                R.mipmap.skip_btn_sel,
                this);

        mStBtn = ViewFactory.addBtnTextView(this,
                mMainPanel,
                R.mipmap.agreeproject_nor,
                R.mipmap.agreeproject_sel,
                null, 0,
                this);

        mStBtn.setTextColor(Color.WHITE);

        // 背景色透明
        mEmailIpt.setIptBackgroundColor(0);
        mPwdIpt.setIptBackgroundColor(0);

        // 下划线
        mEmailIpt.setBtmLineColor(Color.WHITE);
        mEmailIpt.setInputColors(Color.WHITE, 0x80ffffff);

        mPwdIpt.setBtmLineColor(Color.WHITE); // 白色
        mPwdIpt.setInputColors(Color.WHITE, 0x80ffffff);

        // UI切成登陆模式
        switchToLogin(false);
        // applyLoginUI returns early while the privacy prompt is pending and then leaves the
        // country row untouched, so its visibility is set here straight from mMode.
        mCountryBtn.setVisibility(mMode == LoginMode.eRegister ? View.VISIBLE : View.GONE);

        setupAgreementText();

        // 刚刚进入界面时, 服务协议的勾选框, 需要读取保存的状态
        Object obj = PrefHelper.get(this, PRIVACY_STATE_KEY, false);
        // A missing or non-Boolean value means unchecked, so sign-in starts disabled;
        // setSignInEnabled also sets the box itself to match the restored value.
        boolean privacyState = (obj instanceof Boolean) ? ((Boolean) obj) : false;
        setSignInEnabled(privacyState);
    }

    @Override
    public void onResumeInit() {

    }

    /**
     * Places every view with absolute frame margins worked out from the screen size. Example at
     * 1280 x 720: logoHei = min(178, 220) = 178, ctrlHei = 60, ctrlWid = 500, btnHei = 75, btnWid
     * ≈ 239.5, btnSpace = (500 - 479) / 2 ≈ 10.5 and ctrlSpace = 6.
     */
    @Override
    public void onScreenMetricsChanged(float vWidth, float vHeight) {
        // The 220 cap stops the logo from growing on tall screens, and its width keeps a fixed
        // aspect ratio (about 187.5 for a height of 178).
        float logoHei = Math.min(vHeight * 0.24722221f, 220.0f);
        float logoWid = logoHei * 1.0532545f;
        float ctrlHei = vHeight * 0.083333336f; // ctrl高度
        float ctrlWid = vWidth * 0.390625f; // 控件宽度
        float btnHei = vHeight * 0.104166664f; // 按钮高
        float btnWid = btnHei * 3.1931818f; // 按钮宽

        float btnSpace = (ctrlWid - btnWid * 2) / 2; // 按钮之间的空隙
        float ctrlSpace = ctrlHei * 0.1f; // 控件之间的间隔
        mCtrlSpaceHei = btnHei;

        // 忘记密码的字体,刚开始水平布局时,文字本可以不显示,所以先设置
        mForgetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctrlHei * 0.40f);
        mRegisterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctrlHei * 0.40f);
        mWelRegisterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctrlHei * 0.40f);
        mWelLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctrlHei * 0.40f);

        // 忘记密码支持自动宽度调试
        float forgetWid = ViewUtils.measureTextWidth(mForgetText) + ctrlSpace * 3;
        // The width is measured only after the text size above is set, and it is never less than a
        // quarter of the input width; with ctrlWid 500 the minimum is 125, even for a short label.
        forgetWid = (forgetWid < ctrlWid / 4) ? (ctrlWid / 4) : forgetWid;

        {
            // welcome布局
            float logoH = vHeight * 0.07f;
            float logoL = btnHei * 0.5f;
            float logoW = logoH * 2.281f;
            AndroidUtils.setFrameLayoutMargins(logoL, logoL, logoW, logoH, mWelLogoView);

            // Both welcome buttons sit two button heights above the bottom edge: 720 - 150 = 570
            // in the example.
            float btnT = vHeight - btnHei * 2;
            float btnW = btnWid;
            float btnH = btnHei;
            // Register goes left of centre and login right of it, with a gap of twice btnSpace:
            // 640 - 10.5 - 239.5 = 390 and 640 + 10.5 = 650.5.
            float btnL = vWidth / 2 - btnSpace - btnW;
            AndroidUtils.setFrameLayoutMargins(btnL, btnT, btnW, btnH, mWelRegisterBtn);
            AndroidUtils.setFrameLayoutMargins(vWidth / 2 + btnSpace, btnT, btnW, btnH, mWelLoginBtn);
        }

        {
            // This inset sets the logo's top-left offset and also the check box row's bottom
            // margin; it is about 25 px when logoHei is 178.
            float logoL = logoHei * 0.14201184f;

            // 登陆布局
            float left = vWidth - btnWid;
            // The mode toggle button sits flush with the right edge, one button height below the
            // top.
            float top = btnHei;
            float width = btnWid;
            float height = btnHei;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mRegisterBtn);

            AndroidUtils.setFrameLayoutMargins(logoL, logoL, logoWid, logoHei, mLogoView);

            // 输入框的起始位置
            float iptT = vHeight / 2 - ctrlHei * 2 - ctrlSpace;

            // 国家
            left = 0;
            // The country row spans the full width above the email field; with iptT = 360 - 120 -
            // 6 = 234, its top is 234 - 90 - 6 = 138 and its height is 48.
            top = iptT - ctrlHei * 1.5f - ctrlSpace;
            width = vWidth;
            height = ctrlHei * 0.8f;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mCountryBtn);

            // 邮箱输入框
            left = (vWidth - ctrlWid) / 2;
            top = iptT;
            width = ctrlWid;
            height = ctrlHei;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mEmailIpt);

            // 密码输入框
            top = iptT + ctrlHei + ctrlSpace;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mPwdIpt);

            // 密码忘记按钮
            top = top + ctrlHei + ctrlSpace;
            // Aligns the label's right edge with the password field's right edge: 390 + 500 -
            // forgetWid in the example, with the forgot row starting at 366.
            left = (vWidth - ctrlWid) / 2 + ctrlWid - forgetWid;
            width = forgetWid;
            height = ctrlHei;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mForgetText);

            // 登录按钮
            top = top + ctrlHei * 1.2f;
            // The login button is centred 1.2 control heights below the forgot row (366 + 72 =
            // 438), and the skip button is one button height plus a gap lower, at 519.
            left = vWidth / 2 - btnWid / 2;
            width = btnWid;
            height = btnHei;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mLoginBtn);

            // 跳过按钮
            top = top + (ctrlSpace + btnHei);
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mSkipBtn);

            // 选择框
            left = (vWidth - ctrlWid) / 2;
            // Anchored to the bottom edge at 720 - 60 - 25 ≈ 635, and narrower than the inputs by
            // one control height (440).
            top = vHeight - ctrlHei - logoL;
            width = ctrlWid - ctrlHei;
            height = ctrlHei;
            AndroidUtils.setFrameLayoutMargins(left, top, width, height, mStBtn);
        }

        // welcome 布局中按键的圆角背景
        ViewUtils.setRoundedBackground(0xff4c8ced, 0, 0, mCtrlSpaceHei * 0.1f, mWelRegisterBtn);
        // The size argument follows btnHei through mCtrlSpaceHei, which gives 7.5 px in the
        // example.
        ViewUtils.setRoundedBackground(0xff4c8ced, 0, 0, mCtrlSpaceHei * 0.1f, mWelLoginBtn);
    }

    @Override
    public void onCountryClick(lxCountryBtn countryBtn) {
        // Only the form's own button opens the picker; the choice comes back in onActivityResult
        // under REQUEST_COUNTRY.
        if (countryBtn == mCountryBtn) {
            ViewUtils.startActivityForResult(this, ActCountry.class, null, REQUEST_COUNTRY);
        }
    }

    @Override
    public void onClick(View v) {
        // The header button flips between modes, while the welcome buttons pick a fixed mode and
        // pass true so the privacy check runs first.
        if (v == mRegisterBtn) {
            switchRegisterAndLogin();
        } else if (v == mLoginBtn) {
            onLogin();
        } else if (v == mSkipBtn) {
            onSkip();
        } else if (v == mForgetText) {
            onForget();
        } else if (v == mWelRegisterBtn) {
            switchToRegister(true);
        } else if (v == mWelLoginBtn) {
            switchToLogin(true);
        }
    }

    @Override
    public void onItemClick(lxBtnTextView btnTextView, int index) {
        if (btnTextView == mStBtn) {
            // Index 0 is handled as the agreement check box: its new state gates sign-in and is
            // stored. Any other index opens the privacy policy page with isTerms false.
            if (index == 0) {
                // 协议
                boolean isOk = mStBtn.getSel();
                setSignInEnabled(isOk);
                PrefHelper.put(this, PRIVACY_STATE_KEY, mStBtn.getSel());
            } else {
                toPrivacyInstructions(false);
            }
        }
    }

    public final lxCountryBtn createCountryButton(@NonNull Context context, ViewGroup vGroup) {
        int iconResID = R.mipmap.country_icon;
        String txt = getString(R.string.register_selCountry);

        lxCountryBtn ctrlBtn = new lxCountryBtn(context);
        // Setting the listener sends taps to onCountryClick.
        ctrlBtn.listener = this;

        ctrlBtn.setIconAndText(iconResID, txt);
        // When the group is null the button is returned unattached, and the caller must add it.
        if (vGroup != null) {
            vGroup.addView(ctrlBtn);
        }

        return ctrlBtn;
    }

    /**
     * Returns true at once when agreement is stored. Otherwise it returns false, both when the
     * prompt is shown and when no prompt view exists, so callers stop; the answer is handled later
     * in onResult.
     */
    public final boolean showPrivacyDialog() {
        if (IsPrivacyAgree(this)) {
            return true;
        }

        lxPromitView pView = getPromptView();
        if (pView == null) {
            return false;
        }

        pView.showInfo(
                getString(R.string.privacyTitle),
                null,
                getString(R.string.privacyDisagree),
                getString(R.string.privacyAgree),
                0L,
                new lxPromitView.Listener() {
                    @Override
                    public void onShow(lxPromitView ui, TextView contView) {
                        // Runs each time the prompt shows: it left-aligns the body and rebuilds
                        // its tappable links.
                        contView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        setupPrivacyLinks(contView);
                    }

                    @Override
                    public void onResult(lxPromitView ui, lxPromitView.Result result) {
                        // Either button hides the prompt and calls enterApp, but only Ok stores
                        // the agreement, so after a refusal the prompt appears again at the next
                        // gated action.
                        ui.hide();
                        if (result == lxPromitView.Result.Ok) {
                            PrefHelper.put(ActLogin.this, PRIVACY_KEY, true);
                        }
                        enterApp();
                    }
                });
        return false;
    }

    public final void toPrivacyInstructions(boolean isTerms) {
        Bundle bundle = new Bundle();
        // The same ActHtml screen shows the terms when the flag is true and the privacy policy
        // when it is false.
        bundle.putBoolean("IsTemsKey", isTerms);
        ViewUtils.startActivityNewTask(ActLogin.this,
                ActHtml.class,
                bundle);
    }

    public final void gotoHome(boolean isShowNotification) {
        Bundle bundle = new Bundle();
        // onCreate passes true only when it signs in automatically from a saved login; the other
        // callers pass false.
        bundle.putBoolean("eIsShowNotificationKey", isShowNotification);
        ViewUtils.startActivityNewTask(this, ActHome.class, bundle);
    }

    // 忘记密码
    public final void onForget() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("eSetPwdType", true);
        // Fills the reset screen with the stored email; a successful reset returns credentials
        // that onActivityResult uses to log in.
        bundle.putString("eEmailKey", CloudApi.userInfo.getEmail());
        ViewUtils.startActivityForResult(this, ActSetPwd.class, bundle, REQUEST_SET_PWD);
    }

    public void enterApp() {
        // The mIsOpenHome guard means the notification check runs at most once per activity,
        // whether onCreate or the privacy prompt triggers it.
        if (mIsOpenHome) {
            return;
        }
        mIsOpenHome = true;
        checkNotificationEnabled(this, true);
    }

    // 跳转到Home
    public final void onSkip() {
        // 游客登陆时, 也需要用户同意隐私措施
        if (!showPrivacyDialog()) {
            return;
        }

        // Guest entry checks no credentials but still needs the privacy agreement;
        // setSignInEnabled also disables this button until the check box is ticked.
        gotoHome(false);
        finish();
    }

    // 按当前模式提交登录或注册
    public final void onLogin() {
        // In eNull mode nothing is submitted.
        if (mMode == LoginMode.eLogin) {
            onWillLogin(0);
        } else if (mMode == LoginMode.eRegister) {
            onWillLogin(1);
        }
    }

    // 0: 登录, 1: 注册
    public final void onWillLogin(int mode) {
        // Checks run in this order: privacy, empty email, email format (isEmailValid must return
        // exactly 1), empty password. The first failure shows a toast and returns before any
        // request is sent.
        if (!showPrivacyDialog()) {
            return;
        }

        ViewUtils.hideKeyboard(this);

        String eStr = mEmailIpt.getText();
        String pStr = mPwdIpt.getText();

        if (TextUtils.isEmpty(eStr)) {
            ViewUtils.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        } else if (ViewUtils.isEmailValid(eStr) != 1) {
            ViewUtils.showToast(this, getString(R.string.EmailFormatError));
            return;
        } else if (TextUtils.isEmpty(pStr)) {
            ViewUtils.showToast(this, getString(R.string.iptPwdIsEmpty));
            return;
        }

        // Without a load view nothing is sent. The loader's own 10000 ms timeout only shows a
        // toast; the request is given 15000, and the response handlers hide the loader.
        final lxLoadView ldView = getLoadView();
        if (ldView == null) {
            return;
        }
        ldView.show(getString(R.string.sendNetWorkRq), 10000L, new lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView ui) {
                ViewUtils.showToast(ActLogin.this, getString(R.string.rqTimeOut));
            }
        });

        if (mode == 0) {
            requestLogin(eStr, pStr, false);
        } else if (mode == 1) {
            // The country code comes from the last picker result that parsed, stored in
            // mCountryEntry.
            requestRegister(eStr, pStr, mCountryEntry.getCode());
        }
    }

    public final void switchRegisterAndLogin() {
        // 登陆或注册前, 检测是否同意协议
        if (!showPrivacyDialog()) {
            return;
        }

        // Any mode other than eRegister, including eNull, becomes eRegister.
        if (mMode == LoginMode.eRegister) {
            applyLoginUI(LoginMode.eLogin);
        } else {
            applyLoginUI(LoginMode.eRegister);
        }

        String email = null;
        // Checked after applyLoginUI so the fields match the new mode: login gets the stored
        // email, and register starts empty.
        if (mMode != LoginMode.eRegister) {
            email = CloudApi.userInfo.getEmail();
        }

        mEmailIpt.setText(email);
        mPwdIpt.setText(null);
    }

    public final void switchToRegister(boolean isCheckPrivacy) {
        if (isCheckPrivacy && !showPrivacyDialog()) {
            return;
        }

        // Register always starts with both fields empty.
        mEmailIpt.setText(null);
        mPwdIpt.setText(null);
        applyLoginUI(LoginMode.eRegister);
    }

    public final void switchToLogin(boolean isCheckPrivacy) {
        if (isCheckPrivacy && !showPrivacyDialog()) {
            return;
        }

        // The stored email fills the form and the password is cleared.
        String email = CloudApi.userInfo.getEmail();
        mEmailIpt.setText(email);
        mPwdIpt.setText(null);
        applyLoginUI(LoginMode.eLogin);
    }

    public final void setSignInEnabled(boolean enable) {
        // Login, skip and forgot-password are gated together; when disabled, the forgot label
        // loses its listener and fades to 30%.
        mLoginBtn.setEnable(enable);
        mSkipBtn.setEnable(enable);

        mForgetText.setOnClickListener(!enable ? null : this);
        mForgetText.setAlpha(!enable ? 0.3f : 1.0f);
        mForgetText.setEnabled(enable);

        // Keeps the check box in step when the value is restored at start-up rather than coming
        // from a tap.
        mStBtn.setSel(enable);
    }

    public final void setupAgreementText() {
        // 修改_mStBtn的文字
        String termsTxt = getString(R.string.privacy_terms);
        String policyTxt = getString(R.string.privacy_policy);
        // Locale.ENGLISH keeps formatting the same whatever the device locale; both labels are
        // placed by the format string and then coloured where they first appear.
        String txt = String.format(Locale.ENGLISH,
                getString(R.string.privacy_txt),
                termsTxt,
                policyTxt);
        // indexOf finds the first match, so each label must appear in the formatted text and not
        // earlier inside other words; a label that is not found gives -1.
        int termsStart = txt.indexOf(termsTxt);

        int termsEnd = termsStart + termsTxt.length();
        int policyStart = txt.indexOf(policyTxt);
        int policyEnd = policyStart + policyTxt.length();

        TextView contentTxtView = mStBtn.getTextView();
        ViewFactory.TextColorRange tSpan = new ViewFactory.TextColorRange(termsStart,
                termsEnd,
                0xfffff100);
        ViewFactory.TextColorRange pSpan = new ViewFactory.TextColorRange(policyStart,
                policyEnd,
                0xfffff100);
        ViewFactory.setSpanText(contentTxtView, txt, tSpan, pSpan);

        String txtSizeStr = getString(R.string.privacy_txtscl);
        // An empty resource falls back to 0.26; any other value must parse as a float, or
        // Float.parseFloat throws.
        float txtSizeScl = (TextUtils.isEmpty(txtSizeStr)) ? 0.26f : Float.parseFloat(txtSizeStr);
        mStBtn.setTextSizeScl(txtSizeScl);
    }

    public final void setupPrivacyLinks(TextView contentTxtView) {
        String termsTxt = getString(R.string.privacyTermsServicesTxt);
        String policyTxt = getString(R.string.privacyPolicyTxt);
        String contentTxt = getString(R.string.privacyContent);
        // Fills the prompt body with the terms label, the policy label and PRIVACY_URL, then makes
        // each one tappable and coloured.
        String txt = String.format(Locale.ENGLISH,
                contentTxt,
                termsTxt,
                policyTxt,
                PRIVACY_URL);

        // Offsets come from indexOf on the formatted text, so each piece must be present; setSpan
        // rejects a negative start.
        int termsStart = txt.indexOf(termsTxt);
        int termsEnd = termsStart + termsTxt.length();

        int policyStart = txt.indexOf(policyTxt);
        int policyEnd = policyStart + policyTxt.length();

        int termsColor = 0xff63c8e6;

        int privacyLinkLen = PRIVACY_URL.length();

        int urlStart = txt.indexOf(PRIVACY_URL);
        int urlEnd = urlStart + privacyLinkLen;

        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
        spanStrBuilder.append(txt);

        ClickableSpan termsServicsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toPrivacyInstructions(true);
            }

            // Overriding updateDrawState without calling super drops the default link styling, so
            // the ForegroundColorSpan below supplies the colour and no underline is drawn.
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };
        spanStrBuilder.setSpan(termsServicsSpan, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toPrivacyInstructions(false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };
        spanStrBuilder.setSpan(privacySpan, policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens PRIVACY_URL in a browser, unlike the other two spans, which open ActHtml.
        ClickableSpan privacyLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ViewUtils.openUrlInBrowser(ActLogin.this, PRIVACY_URL);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };
        spanStrBuilder.setSpan(privacyLinkSpan, urlStart, urlEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStrBuilder.setSpan(new ForegroundColorSpan(termsColor), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStrBuilder.setSpan(new ForegroundColorSpan(termsColor), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStrBuilder.setSpan(new ForegroundColorSpan(termsColor), urlStart, urlEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTxtView.setText(spanStrBuilder);
        // A zero highlight colour stops a tapped link from flashing a background.
        contentTxtView.setHighlightColor(0);

        // LinkMovementMethod passes taps to the ClickableSpans; without it they do not respond.
        MovementMethod movementMethod = LinkMovementMethod.getInstance();
        contentTxtView.setMovementMethod(movementMethod);
    }

    // 修改Model, 并设置控件的状态
    public final void applyLoginUI(LoginMode loginMode) {
        // Uses the same privacy check as its callers; when it returns early, mMode and every view
        // keep their previous state.
        if (!showPrivacyDialog()) {
            return;
        }

        mMode = loginMode;
        // Choosing any mode hides the welcome panel.
        mWelPanel.setVisibility(View.GONE);
        // In register mode the header button offers login, the main button shows sign-up images,
        // the forgot label hides and the country row appears; login mode reverses all four.
        if (mMode == LoginMode.eRegister) {
            mRegisterBtn.setText(getString(R.string.login_btn));
            mLoginBtn.setStateImages(false, R.mipmap.signup_btn_nor, R.mipmap.signup_btn_sel);
            mForgetText.setVisibility(View.GONE);
            mCountryBtn.setVisibility(View.VISIBLE);
        } else {
            mRegisterBtn.setText(getString(R.string.register_tn));
            mLoginBtn.setStateImages(false, R.mipmap.signin_btn_nor, R.mipmap.signin_btn_sel);
            mForgetText.setVisibility(View.VISIBLE);
            mCountryBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            String countryStr = data.getStringExtra("elxCountryItemKey");

            // Only a parse result of 0 updates the button, and an empty name falls back to the
            // select-country prompt.
            int parseLen = mCountryEntry.parseJson(countryStr);
            if (parseLen == 0) {
                String name = mCountryEntry.getName();
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.register_selCountry);
                }
                mCountryBtn.setText(name);
            }
        } else if (requestCode == REQUEST_SET_PWD && resultCode == RESULT_OK && data != null) {
            String email = data.getStringExtra("eEmailKey");
            String pwd = data.getStringExtra("ePawdKey");

            // A finished reset returns an email and password; when both are non-empty the form's
            // email is replaced and login starts at once, without showing the load view.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
                mEmailIpt.setText(email);
                requestLogin(email, pwd, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitPending = true;

        boolean isLoginSuccess = false;
        boolean isOpenHome = false;
        CloudApi.init(this);
        CloudApi.UserInfo info = CloudApi.userInfo;
        String email = info.getEmail();

        // 未同意隐私协议时, 立即显示隐私弹窗
        boolean isAgree = showPrivacyDialog();
        mEmailIpt.setText(email);

        Object obj = PrefHelper.get(this, "IsLoginKey1", false);
        isLoginSuccess = (obj instanceof Boolean) ? ((Boolean) obj) : false;

        // Without the flag set by a successful requestLogin, the stored user info is cleared.
        if (!isLoginSuccess) {
            info.clear();
        }
        long tokenTime = info.getTokenTime();

        // Automatic sign-in needs a positive token time, the email read before clearing, stored
        // agreement and the login flag; it opens home with the notification flag and finishes this
        // screen.
        if (tokenTime > 0 && !TextUtils.isEmpty(email)) {
            if (showPrivacyDialog() && isLoginSuccess) {
                gotoHome(true);
                finish();
                isOpenHome = true;
            }
        }

        // When agreement is already stored and no automatic sign-in happened, the screen stays
        // open but runs the one-time enterApp step.
        if (isAgree && !isOpenHome) {
            enterApp();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void requestRegister(String aEmail, String aPwd, String aCountry) {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String area = locale.getCountry();
        // Builds a language tag such as en-US, or just en when the locale has no country.
        String lange = lang + (TextUtils.isEmpty(area) ? "" : ("-" + area));

        AppLog.log(TAG,
                "onRegister:lang:%s, cnty:%s  lange:%s",
                lang,
                area,
                lange,
                "US");

        // Sends the chosen country code along with a second code taken from the device locale.
        String url = CloudApi.registerUrl(aEmail,
                aPwd,
                lange,
                aCountry,
                lxApplication.PushInfo.countryCodeFor(this, locale));

        // RegisterCallback keeps the credentials so that a successful registration can log in
        // straight away.
        CloudApi.request(url, 15000, null, new RegisterCallback(this, aEmail, aPwd));
    }

    public final void requestLogin(String aEmail, String aPwd, boolean isQueryIo) {
        String url = CloudApi.loginUrl(aEmail, aPwd, isQueryIo);

        CloudApi.request(url, 15000, null, new CloudApi.RequestCallback() {
            @Override
            public void onResult(Object obj, final String str) {
                // 在UI线程处理结果
                ActLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView ldView = getLoadView();
                        if (ldView != null) {
                            ldView.hide();
                        }

                        CloudApi.Response loginResult = new CloudApi.Response(str);
                        if (loginResult.code == 0) {
                            // 登陆成功
                            ViewUtils.showToast(ActLogin.this, getString(R.string.rqSuccess));
                            CloudApi.UserInfo info = CloudApi.userInfo;
                            // The token is stored with the current time, and onCreate later needs
                            // that time to be positive.
                            info.setToken(loginResult.data, System.currentTimeMillis());
                            CloudApi.saveToken(ActLogin.this, info.getToken());

                            // This flag lets the next launch skip this screen while the token and
                            // email are still present.
                            PrefHelper.put(ActLogin.this, "IsLoginKey1", true);
                            mPwdIpt.setText(null);
                            gotoHome(false);
                            finish();
                        } else {
                            // 登陆失败
                            ViewUtils.showToast(ActLogin.this, loginResult.getErrorMsg(ActLogin.this));
                        }
                    }
                });
            }
        });
    }


}
