/*
 * Shows and edits the signed-in user's profile, then sends the changes to the server. Six value
 * rows are filled from CloudApi.userInfo; each row opens either the shared input popup, the sex
 * picker or the country list. The popup and picker write back only into the rows, and the chosen
 * country code is held in countrySelection. Submit reads the rows and that selection, sends one
 * request through CloudApi, and passes a snapshot of the sent values to SubmitCallback.
 * ResponseTask later updates and saves the profile on the UI thread and finishes this activity
 * through uiHandler.
 */
package com.renberio.camtechfpv.actOther;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.login.ActCountry;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxInputView;
import com.renberio.camtechfpv.myview.lxIptWindows;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxPromitView;
import com.renberio.camtechfpv.myview.lxRlTextBtn;

import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.AppLog;
import unnamed.ViewUtils;
import unnamed.WindowHelper;
import unnamed.CloudApi;

/**
 * Profile edit screen: six value rows in two columns, filled from CloudApi.userInfo and sent
 * back through CloudApi on submit.
 */
public class ActSetInFoOld extends ActBasic implements View.OnClickListener {

    public static final String TAG = "ActSetInFo";
    private ViewGroup rootLayout = null;
    private lxImg backButton = null;
    private TextView titleView = null;

    /**
     * Background panel holding the title, the divider and both columns; every row position is
     * relative to a column inside it.
     */
    private ViewGroup formPanel = null;
    private ViewGroup dividerLine = null;
    private FrameLayout leftColumn = null;
    private FrameLayout rightColumn = null;

    /** 左列第 0 行：昵称 */
    private lxRlTextBtn nickNameRow = null;
    /** 左列第 1 行：年龄 */
    private lxRlTextBtn ageRow = null;
    /** 左列第 2 行：性别 */
    private lxRlTextBtn sexRow = null;
    /** 右列第 0 行：电话 */
    private lxRlTextBtn telRow = null;
    /** 右列第 2 行：邮件 */
    private lxRlTextBtn emailRow = null;
    /** 右列第 1 行：国籍 */
    private lxRlTextBtn countryRow = null;

    private lxImg submitButton = null;
    private lxImg cancelButton = null;

    /**
     * Second view group from the base class, laid over the form so the input popup covers it.
     */
    private ViewGroup popupContainer = null;
    private lxIptWindows inputWindow = null;

    /**
     * Built during construction, so it uses the looper of the thread that creates the activity;
     * ResponseTask posts the delayed finish through it.
     */
    private final Handler uiHandler = new Handler(Looper.myLooper());
    /**
     * Holds the country whose code submit sends; it is filled by resolveCountry at start and by
     * onActivityResult, never by the row text.
     */
    private final ActCountry.CountryEntry countrySelection = new ActCountry.CountryEntry();

    /**
     * Request code shared by pickCountry and onActivityResult so only the country list's result is
     * handled.
     */
    public static final int REQUEST_COUNTRY = 2000;

    /**
     * Package-level access to the private handler for ResponseTask.
     */
    static Handler getUiHandler(ActSetInFoOld activity) {
        return activity.uiHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLayoutReady() {
        // Nothing is built unless both view groups exist, so every field below stays null in that
        // case.
        rootLayout = getViewGroup(0);
        popupContainer = getViewGroup(1);
        if(rootLayout == null || popupContainer == null)
            return;

        rootLayout.setVisibility(View.VISIBLE);
        popupContainer.setVisibility(View.VISIBLE);
        // The input popup lives in the popup layer and is sized to the whole layout in
        // onScreenMetricsChanged.
        inputWindow = new lxIptWindows(this);
        popupContainer.addView(inputWindow);
        rootLayout.setBackgroundResource( R.mipmap.loginbgimg );
        rootLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping any empty part of the screen closes the soft keyboard.
                ViewUtils.hideKeyboard(ActSetInFoOld.this);
            }
        });
        backButton = ViewFactory.createImageButton(this, rootLayout, false, R.mipmap.return_btn_nor, R.mipmap.return_btn_sel, this);
        formPanel = ViewFactory.createFrameLayout(this, rootLayout,0);
        formPanel.setBackgroundResource(R.mipmap.setnetinif_bg);
        dividerLine = ViewFactory.createFrameLayout(this, formPanel, 0xffffffff);
        titleView = ViewFactory.createTextView(this, formPanel, getString(R.string.actsetinfo_title),0xfffff100,0, null);
        leftColumn = ViewFactory.createFrameLayout(this, formPanel, 0);
        rightColumn = ViewFactory.createFrameLayout(this, formPanel, 0);
        // Rows are only attached to their column here. Their vertical slot is set in onScreenMetricsChanged,
        // where country is slot 1 and email slot 2.
        nickNameRow = createRow( leftColumn, getString(R.string.actsetinfo_niker)+":", null );
        ageRow      = createRow( leftColumn, getString(R.string.actsetinfo_age)+":", null );
        sexRow      = createRow( leftColumn, getString(R.string.actsetinfo_sex)+":", null );
        telRow      = createRow( rightColumn, getString(R.string.actsetinfo_tel)+":", null );
        emailRow    = createRow( rightColumn, getString(R.string.actsetinfo_email)+":", null );
        countryRow  = createRow( rightColumn, getString(R.string.actsetinfo_contry)+":", null);

        submitButton = ViewFactory.createImageButton(this, rootLayout, false, R.mipmap.btn_submit_nor, R.mipmap.btn_submit_sel, this);
        cancelButton = ViewFactory.createImageButton(this, rootLayout, false, R.mipmap.btn_cancel_nor, R.mipmap.btn_cancel_sel, this);

        // Must run after all six rows exist, since it writes into each of them.
        fillFromUser();

    }

    @Override
    public void onScreenMetricsChanged(float layoutWidth, float layoutHeight) {
        float whSmall = Math.max(layoutWidth, layoutHeight) * 0.05f;
        float backImgwh = whSmall * 1.2f;
        AndroidUtils.setFrameLayoutMargins(0,0,layoutWidth, layoutHeight, inputWindow);
        Locale appLocale = WindowHelper.getLocale(this, Locale.ENGLISH);
        // 德语区使用较小的文本比例
        float textScl;
        if (appLocale != null && !TextUtils.isEmpty(appLocale.getLanguage()) && appLocale.getLanguage().startsWith("de")) {
            textScl = 0.33f;
        } else {
            textScl = 0.4f;
        }
        AndroidUtils.setFrameLayoutMargins(0,0,backImgwh, whSmall, backButton);
        float fromLeft = layoutWidth * 0.0f;
        float fromTop = layoutHeight * 0.0f;
        float btnWidth = Math.max(layoutWidth, layoutHeight) * 0.065f;
        // btnHeight is passed as the width and btnWidth as the height, so the buttons are wide:
        // for 1280 wide, 174.3 x 83.2.
        float btnHeight = btnWidth * 2.0952382f;
        float fromTop2 = 0.11111111f * layoutHeight;
        float backImgWidth = layoutWidth * 0.9484375f;
        float backImgHeight = layoutHeight * 0.5236111f;
        float wh = btnWidth * 0.5f;

        AndroidUtils.setFrameLayoutMargins((layoutWidth-backImgWidth)/2.0f, fromTop2, backImgWidth, backImgHeight, formPanel);
        float halfWh = wh / 2.0f;
        float centerX = layoutWidth / 2;

        float fromTop3 = fromTop2 + backImgHeight + wh;
        // Submit ends halfWh left of centre and cancel starts halfWh right of it, leaving a gap of
        // wh between them; for 1280 x 720 they start at x 444.9 and 660.8, both at y 498.6.
        AndroidUtils.setFrameLayoutMargins(centerX - btnHeight - halfWh, fromTop3, btnHeight, btnWidth, submitButton);
        AndroidUtils.setFrameLayoutMargins(centerX + halfWh, fromTop3, btnHeight, btnWidth, cancelButton);

        float lineWH = 2.0f;
        // Four rows fill about 90% of the panel height: 377 * 0.9018568 / 4 = 85.
        float rowHeight = backImgHeight * 0.9018568f;
        rowHeight = rowHeight /4f;
        float colWidth = backImgWidth * 0.5f;

        // Centres the four rows vertically in the panel: (377 - 340) / 2 = 18.5 above the title.
        float rowTopTitle = (backImgHeight - rowHeight*4f) / 2f;
        float paddingBottom = 0f;

        // Three rows high: the title takes the first row and each column holds the other three.
        float lineTop = 3f * rowHeight + paddingBottom;
        float rowTop = rowTopTitle + 0f * rowHeight + paddingBottom;
        float rowBottom = rowTopTitle + 1 * rowHeight + paddingBottom;
        float rowK = 2 * rowHeight + paddingBottom;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*textScl);
        AndroidUtils.setFrameLayoutMargins( fromLeft, rowTop, layoutWidth, rowHeight, titleView);
        // A 1-px line centred across the panel width, at x 606 for a 1214 wide panel, running down
        // beside both columns.
        AndroidUtils.setFrameLayoutMargins( (backImgWidth- lineWH)/2, rowBottom, 1f, lineTop, dividerLine);
        AndroidUtils.setFrameLayoutMargins( fromLeft, rowBottom, colWidth, lineTop, leftColumn);
        AndroidUtils.setFrameLayoutMargins( colWidth, rowBottom, colWidth, lineTop, rightColumn);

        // Slots are 0, rowHeight and 2 * rowHeight inside each column, so both columns line up row
        // by row.
        AndroidUtils.setFrameLayoutMargins(fromLeft,  fromTop, colWidth, rowHeight, nickNameRow);
        AndroidUtils.setFrameLayoutMargins(fromLeft,  rowHeight, colWidth, rowHeight, ageRow);
        AndroidUtils.setFrameLayoutMargins(fromLeft,  rowK, colWidth, rowHeight, sexRow);
        AndroidUtils.setFrameLayoutMargins(fromLeft,  fromTop, colWidth, rowHeight, telRow);
        AndroidUtils.setFrameLayoutMargins(fromLeft,  rowHeight, colWidth, rowHeight, countryRow);
        AndroidUtils.setFrameLayoutMargins(fromLeft,  rowK, colWidth, rowHeight, emailRow);

    }

    @Override
    public void onResumeInit() {

    }

    /**
     * Returns null when the code matches no entry or the entry has no name; then countrySelection
     * keeps whatever it held before.
     */
    public String resolveCountry(String serverCountryCode) { // 用地区列表解析国家编码，返回国家名称
        ActCountry.CountryEntry entry = ActCountry.findCountryByCode(this, serverCountryCode);
        if (entry == null || TextUtils.isEmpty(entry.getName())) {
            return null;
        }
        countrySelection.copyFrom(entry);
        return entry.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            String json = data.getStringExtra("elxCountryItemKey");
            // A nonzero parse result leaves the row text as it was.
            if (countrySelection.parseJson(json) != 0) {
                return;
            }
            String name = countrySelection.getName();
            // A selection with no name shows the choose-country prompt instead of an empty value.
            countryRow.setValue(TextUtils.isEmpty(name) ? getString(R.string.register_selCountry) : name);
        }
    }

    private void pickCountry() {
        // Open the country list and wait for the selected entry.
        ViewUtils.startActivityForResult( this,ActCountry.class, null, REQUEST_COUNTRY);
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            finish();
        }else if(v == submitButton){
            submit();
        }else if(v == cancelButton){
            finish();
        } else if (v == nickNameRow) {
            editNickName();
        } else if (v == ageRow) {
            editAge();
        } else if (v == sexRow) {
            showSexPicker();
        } else if (v == telRow) {
            editTel();
        } else if (v == emailRow) {
            editEmail();
        } else if (v == countryRow) {
            pickCountry();
        }
    }

    /**
     * Rows start with no value; fillFromUser and the edit handlers set it later.
     */
    private lxRlTextBtn createRow(ViewGroup parent, String label, String value) {
        lxRlTextBtn row = ViewFactory.addTextButton(this, parent, label, value, this);
        row.setTextColors(0xffB5B5B6, 0xffFFFFFF);
        row.setBtLineColor(0xffFFFFFF);
        row.settxtScl(0.3f);
        row.setRimg( R.mipmap.item_next_icon);
        return row;
    }

    private void fillFromUser() {
        // Populate all rows from the stored user profile.
        CloudApi.UserInfo profile = CloudApi.userInfo;
        nickNameRow.setValue(profile.getNickname());
        ageRow.setValue(profile.getAge());
        applySex(profile.getSex());
        telRow.setValue(profile.getTel());
        emailRow.setValue(profile.getEmail());
        // An unknown code gives null here, so the row is set to null.
        String countryName = resolveCountry(profile.getCountryCode());
        countryRow.setValue(countryName);
    }

    private void editNickName() {
        inputWindow.show(
                getString(R.string.actsetinfo_niker),
                lxInputView.InputType.TEXT,
                null,
                getString(R.string.actsetinfo_niker),
                new lxIptWindows.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows ipw, String value) {
                        // An empty nickname is rejected with a toast and the popup stays open.
                        if (TextUtils.isEmpty(value)) {
                            ViewUtils.showToast(ActSetInFoOld.this, getString(R.string.setinfo_iptnameEmpty));
                            return;
                        }
                        nickNameRow.setValue(value);
                        ipw.hide();
                    }
                }
        );
    }

    private void editAge() {
        inputWindow.show(
                getString(R.string.actsetinfo_age),
                lxInputView.InputType.NUMBER,
                null,
                getString(R.string.actsetinfo_age),
                new lxIptWindows.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows ipw, String value) {
                        // Any value is taken, including an empty one.
                        ageRow.setValue(value);
                        ipw.hide();
                    }
                }
        );
    }

    private void editEmail() {
        inputWindow.show(
                getString(R.string.actsetinfo_email),
                lxInputView.InputType.EMAIL,
                null,
                getString(R.string.actsetinfo_email),
                new lxIptWindows.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows ipw, String value) {
                        // -1 shows the empty-email tip and 0 the format error; both keep the popup
                        // open, and any other result is accepted.
                        int emailState = ViewUtils.isEmailValid(value);
                        if (emailState == -1) {
                            ViewUtils.showToast(ActSetInFoOld.this, getString(R.string.iptEmailEmptyTip));
                            return;
                        }
                        if (emailState == 0) {
                            ViewUtils.showToast(ActSetInFoOld.this, getString(R.string.EmailFormatError));
                            return;
                        }
                        emailRow.setValue(value);
                        ipw.hide();
                    }
                }
        );
    }

    private void editTel() {
        inputWindow.show(
                getString(R.string.actsetinfo_tel),
                lxInputView.InputType.PHONE,
                null,
                getString(R.string.actsetinfo_tel),
                new lxIptWindows.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows ipw, String value) {
                        telRow.setValue(value);
                        ipw.hide();
                    }
                }
        );
    }

    /**
     * Sends the current row values as one profile update and hands the same values to
     * SubmitCallback, so the local profile is only changed after the server answers.
     */
    private void submit() {
        long uId = CloudApi.userInfo.getUserId();
        String nickName = nickNameRow.getValue();
        String countryCode = countrySelection.getCode();
        String email = emailRow.getValue();
        // Read from the row tag set by applySex, not from the display text; 0 when no tag was set.
        int sex = getSexTag();
        String tel = telRow.getValue();
        String age = ageRow.getValue();
        // None of the extra fields are edited here, so they are sent and later stored as null.
        String extra1 = null;
        String extra2 = null;
        String extra3 = null;
        String extra4 = null;
        String extra5 = null;

        String infoFormat = "个人信息: \n昵称:%s \n年龄:%s \n性别:%d.%s  \n电话:%s  \n邮件:%s  \n国籍:%s(%s)";
        // Logged before the login check, so it also runs when nothing is sent.
        AppLog.debug(TAG, infoFormat, nickName, ageRow.getValue(), sex, sexRow.getValue(), tel, email, countryRow.getValue(), countrySelection.getCode());

        // A negative user id means no one is signed in; no request or loading view is started.
        if (uId < 0) {
            ViewUtils.showToast(this, getString(R.string.withoutLogin));
            return;
        }

        lxLoadView loadView = getLoadView();
        if(loadView == null)return;
        // One limit in milliseconds for both the loading view and the request.
        int timeOut = 10000;
        loadView.show(getString(R.string.sendNetWorkRq), timeOut, new lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView loadView) {
                ViewUtils.showToast(ActSetInFoOld.this, getString(R.string.rqTimeOut));
            }
        });

        String url = CloudApi.buildInfoUrl(
                uId,
                nickName,
                countryCode,
                email,
                extra1,
                sex,
                extra2,
                tel,
                extra3,
                age,
                extra4,
                extra5);

        CloudApi.request(url, timeOut, null,
                new SubmitCallback( this, nickName, countryCode, email, extra1, sex, extra2, tel, extra3, age, extra4, extra5));

    }



    /**
     * The picker shows female and male labels; Ok sets tag 1 and any other result sets tag 2. The
     * dialog is hidden here only for Ok.
     */
    private void showSexPicker() {
        lxPromitView promptView = getPromptView();
        if(promptView == null) return;
        promptView.showInfo(
                getString(R.string.actsetinfo_sex),
                null,
                getString(R.string.actsetinfo_female),
                getString(R.string.actsetinfo_male),
                0,
                new lxPromitView.Listener() {
                    @Override
                    public void onShow(lxPromitView dialog, TextView sender) {
                    }

                    @Override
                    public void onResult(lxPromitView dialog, lxPromitView.Result value) {
                        if (value == lxPromitView.Result.Ok) {
                            dialog.hide();
                        }
                        int sex = value == lxPromitView.Result.Ok ? 1 : 2;
                        applySex(sex);
                    }
                }
        );
    }

    /**
     * Values other than 1 and 2 clear the text but are still stored as the tag, and submit then
     * sends them.
     */
    private void applySex(int sex) {
        // Keep both the display text and numeric tag up to date together.
        String text;
        if (sex == 1) {
            text = getString(R.string.actsetinfo_male);
        } else if (sex == 2) {
            text = getString(R.string.actsetinfo_female);
        } else {
            text = null;
        }
        sexRow.setValue(text);
        sexRow.setTag(sex);
    }

    private int getSexTag() {
        Object tag = sexRow.getTag();
        return tag instanceof Integer ? (Integer) tag : 0;
    }



}
