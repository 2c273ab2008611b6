/*
 * Shows an editable profile form, fills it from CloudApi.userInfo once the layout is ready, and
 * lets each row open the shared input window, a two-choice prompt or the country picker activity.
 * Edits change only the row views and countryData until submit builds a URL from them and sends it
 * with a RequestCallback. The reply reaches UiResultTask on the UI thread. UiResultTask hides the
 * load view and, only on code 0, updates and saves the shared user and posts FinishDelayTask
 * through handler. Back and cancel close the screen without sending anything.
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
import android.widget.Button;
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

import unnamed.CloudApi;
import unnamed.AppLog;
import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.ViewUtils;
import unnamed.WindowHelper;

/**
 * Profile edit screen. Fields start from CloudApi.userInfo and are sent to the server only on
 * submit; currentUser is updated only after the server accepts.
 */
public class ActSetInFo extends ActBasic implements View.OnClickListener {
    public static final String TAG = "ActSetInFo";
    /**
     * onActivityResult accepts the country picker's reply only under this code.
     */
    public static final int COUNTRY_REQUEST_CODE = 2000;

    public ViewGroup containerView = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public ViewGroup itemGroup = null;
    public lxRlTextBtn nickItem = null;
    public lxRlTextBtn ageItem = null;
    public lxRlTextBtn sexItem = null;
    public lxRlTextBtn telItem = null;
    public lxRlTextBtn emailItem = null;
    public lxRlTextBtn countryItem = null;
    public Button submitButton = null;
    public Button cancelButton = null;
    public ViewGroup contentGroup = null;
    public lxIptWindows inputWindow = null;
    /**
     * Bound to the looper of the thread that constructs the activity; UiResultTask posts the
     * delayed finish through it.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    /**
     * Holds the selected country. findCountry and onActivityResult overwrite it, and submitInfo
     * reads its code, so the code sent follows the last successful lookup or pick, not the text on
     * countryItem.
     */
    public final ActCountry.CountryEntry countryData = new ActCountry.CountryEntry();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Every form row gets these colours, text scale and arrow icon. This activity is each row's
     * click listener, so onClick tells the rows apart by reference.
     */
    private lxRlTextBtn createItem(ViewGroup parent, String label, String hint) {
        lxRlTextBtn item = ViewFactory.addTextButton(this, parent, label, hint, this);
        item.setTextColors(0x80333333, 0xFF333333);
        item.setBtLineColor(0x30333333);
        item.settxtScl(0.3f);
        item.setRimg(R.mipmap.item_next_icon_pre);
        return item;
    }

    @Override
    public void onLayoutReady() {
        // Both groups are required. If either is missing, no views are built and the view fields
        // stay null.
        containerView = getViewGroup(0);
        contentGroup = getViewGroup(1);
        if (containerView == null || contentGroup == null) {
            return;
        }

        containerView.setVisibility(View.VISIBLE);
        contentGroup.setVisibility(View.VISIBLE);
        // The single input window sits in the second group and is reused by every text row.
        inputWindow = new lxIptWindows(this);
        contentGroup.addView(inputWindow);
        containerView.setBackgroundColor(0xFFEDEDED);
        // Tapping empty background dismisses the soft keyboard.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(ActSetInFo.this);
            }
        });
        titleView = ViewFactory.createTextView(this, containerView, getString(R.string.actsetinfo_title), 0xff333333, 0, null);
        backButton = ViewFactory.createImageButton(this, containerView, false, R.mipmap.return_btn_pre, R.mipmap.return_btn_sel, this);
        itemGroup = ViewFactory.createFrameLayout(this, containerView, -1);
        nickItem = createItem(itemGroup, getString(R.string.actsetinfo_niker) + ":", null);
        ageItem = createItem(itemGroup, getString(R.string.actsetinfo_age) + ":", null);
        sexItem = createItem(itemGroup, getString(R.string.actsetinfo_sex) + ":", null);
        telItem = createItem(itemGroup, getString(R.string.actsetinfo_tel) + ":", null);
        emailItem = createItem(itemGroup, getString(R.string.actsetinfo_email) + ":", null);
        countryItem = createItem(itemGroup, getString(R.string.actsetinfo_contry) + ":", null);
        submitButton = ViewFactory.addButton(this, containerView, getString(R.string.actsetinfo_submit), -1, this);
        cancelButton = ViewFactory.addButton(this, containerView, getString(R.string.actsetinfo_cancel), -1, this);
        titleView.setBackgroundColor(-1);
        // Runs last because it writes into the rows created above.
        fillForm();
    }

    public final void fillForm() {
        // Values come from the shared CloudApi.userInfo as held locally, not from a fresh server
        // request.
        CloudApi.UserInfo curUser = CloudApi.userInfo;
        nickItem.setValue(curUser.getNickname());
        ageItem.setValue(curUser.getAge());
        applySex(curUser.getSex());
        telItem.setValue(curUser.getTel());
        emailItem.setValue(curUser.getEmail());
        // findCountry also copies the matching entry into countryData, so submitting without
        // touching the country resends the stored code. If no entry is found, the row gets null.
        String countryName = findCountry(curUser.getCountryCode());
        countryItem.setValue(countryName);
    }

    // 1 = male, 2 = female; the value is kept as the item's tag
    public final void applySex(int sex) {
        // Any other value, such as 0, leaves the row text null but is still stored as the tag and
        // later submitted.
        String text = null;
        if (sex == 1) {
            text = getString(R.string.actsetinfo_male);
        } else if (sex == 2) {
            text = getString(R.string.actsetinfo_female);
        }
        sexItem.setValue(text);
        sexItem.setTag(sex);
    }

    public final int getSexTag() {
        Object tag = sexItem.getTag();
        // Returns 0 when the tag is not an Integer, for example before applySex has run.
        return tag instanceof Integer ? (Integer) tag : 0;
    }

    public String findCountry(String code) {
        // An entry with an empty name is treated as not found and leaves countryData unchanged.
        ActCountry.CountryEntry entry = ActCountry.findCountryByCode(this, code);
        if (entry != null && !TextUtils.isEmpty(entry.getName())) {
            countryData.copyFrom(entry);
            return entry.getName();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and missing data are ignored.
        if (requestCode == COUNTRY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String json = data.getStringExtra("elxCountryItemKey");
            // The row changes only when parseJson returns 0. A parsed entry with an empty name
            // shows the select-country prompt instead of a name.
            if (countryData.parseJson(json) == 0) {
                String name = countryData.getName();
                countryItem.setValue(TextUtils.isEmpty(name) ? getString(R.string.register_selCountry) : name);
            }
        }
    }

    @Override
    public void onResumeInit() {
    }

    @Override
    public void onScreenMetricsChanged(float width, float height) {
        // All sizes derive from the longer screen side. At 1080x1920: baseUnit 115.2, back button
        // 138.24 wide, itemHeight 105.6, buttonWidth 378, spacing 52.8.
        float baseUnit = Math.max(width, height) * 0.06f;
        float backWidth = baseUnit * 1.2f;
        AndroidUtils.setFrameLayoutMargins(0.0f, 0.0f, width, height, inputWindow);

        Locale appLocale = WindowHelper.getLocale(this, Locale.ENGLISH);
        // Languages starting with "de" get a title scale of 0.3 instead of 0.33. At itemHeight
        // 105.6 that gives 31.68 px instead of 34.848 px.
        float titleScale = (appLocale != null && !TextUtils.isEmpty(appLocale.getLanguage()) && appLocale.getLanguage().startsWith("de")) ? 0.3f : 0.33f;

        AndroidUtils.setFrameLayoutMargins(0.0f, 0.0f, backWidth, baseUnit, backButton);
        AndroidUtils.setFrameLayoutMargins(0.0f, 0.0f, width, baseUnit, titleView);

        float itemHeight = Math.max(width, height) * 0.055f;
        float buttonWidth = (width * 0.5f) * 0.7f;
        float spacing = itemHeight * 0.5f;
        float itemWidth = width * 1.0f;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * titleScale);

        // The group starts below the title bar and is exactly six rows tall. At 1080x1920 it spans
        // 161.28 to 794.88.
        float groupTop = baseUnit * 1.4f;
        float groupHeight = itemHeight * 6.0f;
        AndroidUtils.setFrameLayoutMargins(0.0f, groupTop, width, groupHeight, itemGroup);

        // itemWidth equals width, so left works out to 0 and rows fill the full width.
        float left = (width - itemWidth) / 2.0f;
        float top = 0.0f;
        AndroidUtils.setFrameLayoutMargins(left, top, itemWidth, itemHeight, nickItem);
        top += itemHeight;
        AndroidUtils.setFrameLayoutMargins(left, top, itemWidth, itemHeight, ageItem);
        top += itemHeight;
        AndroidUtils.setFrameLayoutMargins(left, top, itemWidth, itemHeight, sexItem);
        top += itemHeight;
        AndroidUtils.setFrameLayoutMargins(left, top, itemWidth, itemHeight, telItem);
        top += itemHeight;
        // Country is laid out fifth and email sixth, the reverse of the order in which those two
        // rows were created.
        AndroidUtils.setFrameLayoutMargins(left, top, itemWidth, itemHeight, countryItem);
        top += itemHeight;
        AndroidUtils.setFrameLayoutMargins(left, top, itemWidth, itemHeight, emailItem);

        // The buttons sit one row below the group, symmetric around the centre with a gap of
        // spacing. At 1080x1920 submit spans 135.6 to 513.6 and cancel spans 566.4 to 944.4, both
        // at top 900.48.
        float buttonTop = groupTop + groupHeight + itemHeight;
        float centerX = width / 2.0f;
        AndroidUtils.setFrameLayoutMargins(centerX - buttonWidth - spacing / 2.0f, buttonTop, buttonWidth, itemHeight, submitButton);
        AndroidUtils.setFrameLayoutMargins(centerX + spacing / 2.0f, buttonTop, buttonWidth, itemHeight, cancelButton);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.4f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.4f);
        float lineWidth = itemHeight * 0.15f;
        ViewUtils.setRoundedBackground(0xFF008881, 0, 0, lineWidth, submitButton);
        ViewUtils.setRoundedBackground(0xFF008881, 0, 0, lineWidth, cancelButton);
    }

    @Override
    public void onClick(View view) {
        // Back and cancel both close the screen without sending, so unsubmitted edits are dropped.
        // Clicks from other views fall through.
        if (view == backButton) {
            finish();
        } else if (view == submitButton) {
            submitInfo();
        } else if (view == cancelButton) {
            finish();
        } else if (view == nickItem) {
            showNickInput();
        } else if (view == ageItem) {
            showAgeInput();
        } else if (view == sexItem) {
            showSexPicker();
        } else if (view == telItem) {
            showTelInput();
        } else if (view == emailItem) {
            showEmailInput();
        } else if (view == countryItem) {
            openCountryPicker();
        }

    }

    public final void showNickInput() {
        inputWindow.show(getString(R.string.actsetinfo_niker), lxInputView.InputType.TEXT, null, getString(R.string.actsetinfo_niker), new lxIptWindows.OnConfirmListener() {
            @Override
            public void onConfirm(lxIptWindows win, String value) {
                // An empty nickname is rejected with a toast, and the window stays open because
                // hide is skipped.
                if (TextUtils.isEmpty(value)) {
                    ViewUtils.showToast(ActSetInFo.this, getString(R.string.setinfo_iptnameEmpty));
                    return;
                }
                nickItem.setValue(value);
                win.hide();
            }
        });
    }

    public final void showAgeInput() {
        inputWindow.show(getString(R.string.actsetinfo_age), lxInputView.InputType.NUMBER, null, getString(R.string.actsetinfo_age), new lxIptWindows.OnConfirmListener() {
            @Override
            public void onConfirm(lxIptWindows win, String value) {
                // Accepts whatever the window returns, including an empty string.
                ageItem.setValue(value);
                win.hide();
            }
        });
    }

    private void showTelInput() {
        inputWindow.show(getString(R.string.actsetinfo_tel), lxInputView.InputType.PHONE, null, getString(R.string.actsetinfo_tel), new lxIptWindows.OnConfirmListener() {
            @Override
            public void onConfirm(lxIptWindows win, String value) {
                // Accepts any value, including an empty one.
                telItem.setValue(value);
                win.hide();
            }
        });
    }

    public final void showEmailInput() {
        inputWindow.show(getString(R.string.actsetinfo_email), lxInputView.InputType.EMAIL, null, getString(R.string.actsetinfo_email), new lxIptWindows.OnConfirmListener() {
            @Override
            public void onConfirm(lxIptWindows win, String value) {
                // isEmailValid returns -1 for empty input and 0 for a bad format. Any other status
                // stores the value and closes the window.
                int status = ViewUtils.isEmailValid(value);
                if (status == -1) {
                    ViewUtils.showToast(ActSetInFo.this, getString(R.string.iptEmailEmptyTip));
                    return;
                }
                if (status == 0) {
                    ViewUtils.showToast(ActSetInFo.this, getString(R.string.EmailFormatError));
                    return;
                }
                emailItem.setValue(value);
                win.hide();
            }
        });
    }

    public final void showSexPicker() {
        lxPromitView prompt = getPromptView();
        // Without a prompt view, the sex row cannot be changed.
        if (prompt == null) {
            return;
        }
        prompt.showInfo(getString(R.string.actsetinfo_sex), null,
                getString(R.string.actsetinfo_female),
                getString(R.string.actsetinfo_male),
                0L,
                new lxPromitView.Listener() {
                    @Override
                    public void onShow(lxPromitView view, TextView title) {
                    }

                    @Override
                    public void onResult(lxPromitView view, lxPromitView.Result result) {
                        if (result == lxPromitView.Result.Ok) {
                            view.hide();
                        }
                        // Ok maps to 1 and every other result to 2. applySex turns that into the
                        // row text and the tag that submit reads.
                        int sex = result == lxPromitView.Result.Ok ? 1 : 2;
                        applySex(sex);
                    }
                });
    }

    private void openCountryPicker() {
        // The reply returns through onActivityResult under COUNTRY_REQUEST_CODE.
        ViewUtils.startActivityForResult(this, ActCountry.class, null, COUNTRY_REQUEST_CODE);
    }

    private void submitInfo() {
        long localUid = CloudApi.userInfo.getUserId();
        String nickname = nickItem.getValue();
        String countryCode = countryData.getCode();
        String email = emailItem.getValue();
        int sex = getSexTag();
        String phone = telItem.getValue();
        String age = ageItem.getValue();
        AppLog.log(TAG, "个人信息: \n昵称:%s \n年龄:%s \n性别:%d.%s  \n电话:%s  \n邮件:%s  \n国籍:%s(%s)",
                nickname, ageItem.getValue(), sex, sexItem.getValue(), phone, email, countryItem.getValue(), countryData.getCode());
        // A negative user id means no login. The form values are still logged before this check
        // stops the submit.
        if (localUid < 0L) {
            ViewUtils.showToast(this, getString(R.string.withoutLogin));
            return;
        }
        // If there is no load view, the request is not sent.
        lxLoadView loadView = getLoadView();
        if (loadView == null) {
            return;
        }
        // The same 10-second limit drives the load view and the request timeout. The load view's
        // listener only shows a toast.
        final long timeout = 10000L;
        loadView.show(getString(R.string.sendNetWorkRq), timeout, new lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView view) {
                ViewUtils.showToast(ActSetInFo.this, getString(R.string.rqTimeOut));
            }
        });
        // The URL and the callback receive the same values with nulls in the same slots, so on
        // success the local user is updated with exactly what was sent.
        String url = CloudApi.buildInfoUrl(localUid, nickname, countryCode, email, null, sex, null, phone, null, age, null, null);
        CloudApi.request(url, (int) timeout, null, new RequestCallback(this, nickname, countryCode, email, null, sex, null, phone, null, age, null, null));
    }
}
