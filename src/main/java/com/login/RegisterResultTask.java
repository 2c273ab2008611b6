/*
 * Handles a registration response on the UI thread: it hides the activity's load view, then logs
 * in with the same email and password when the code is 0, and otherwise shows the server's error
 * message as a toast.
 */
package com.login;

import com.renberio.camtechfpv.myview.lxLoadView;

import unnamed.CloudApi;
import unnamed.ViewUtils;

public class RegisterResultTask implements Runnable {
    public final RegisterCallback callback;
    public final String response;

    public RegisterResultTask(RegisterCallback aCallback, String aResponse) {
        this.callback = aCallback;
        this.response = aResponse;
    }

    @Override
    public void run() {
        // The loader is hidden before the response is parsed, so it is gone for both outcomes.
        lxLoadView ldView = callback.login.getLoadView();
        if (ldView != null) {
            ldView.hide();
        }

        CloudApi.Response regResult = new CloudApi.Response(response);
        if (regResult.code == 0) {
            // 注册成功后直接登录
            callback.login.requestLogin(callback.email,
                    callback.password,
                    false);
        } else {
            ViewUtils.showToast(callback.login, regResult.getErrorMsg(callback.login));
        }
    }
}
