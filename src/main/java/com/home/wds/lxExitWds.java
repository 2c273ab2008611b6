package com.home.wds;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lxInputView;

import unnamed.AndroidUtils;

/**
 * Delete-account dialog: the account password is typed here and read with getIptStr().
 */
public class lxExitWds extends lxBasicWds {
    // No initialisers: init() sets these from the super constructor, before initialisers would run.
    public TextView         tipView;
    public lxInputView      pwdInput;

    public lxExitWds(@NonNull Context context) {
        super(context);
    }

    @Override
    public void init(@NonNull Context context) {
        super.init(context);
        titleView.setText(R.string.ActMyCenter_DeleteAccount_txt);
        container.addView(tipView = new TextView(context));
        tipView.setText(R.string.exitwds_pwdTip);
        tipView.setTextColor(0xff666666);
        container.addView(pwdInput = new lxInputView(context));
        pwdInput.setTypeAndText(lxInputView.InputType.PASW, null, context.getString(R.string.ipthint_paswd));
    }

    /** The password box starts empty each time the dialog opens. */
    @Override
    public void show(int type, Callback callback) {
        pwdInput.clearText();
        super.show(type, callback);
    }

    public String getIptStr() {
        return pwdInput.getText();
    }

    @Override
    public int getContentRows() {
        return 2;
    }

    @Override
    public void layoutContent(float y) {
        float m = panelWidth * 0.05f;
        AndroidUtils.setFrameLayoutMargins(m, y, panelWidth - m * 2, rowHeight, tipView);
        AndroidUtils.setFrameLayoutMargins(m, y + rowHeight, panelWidth - m * 2, rowHeight, pwdInput);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);
    }
}
