/*
 * Receives the registration response from CloudApi and passes the raw text, together with this
 * callback's activity and credentials, to a RegisterResultTask run on the UI thread.
 */
package com.login;

import unnamed.CloudApi;

public class RegisterCallback implements CloudApi.RequestCallback {
    public final ActLogin login;
    public final String email;
    public final String password;

    public RegisterCallback(ActLogin login, String aEmail, String aPwd) {
        this.login = login;
        email = aEmail;
        password = aPwd;
    }

    @Override
    public void onResult(Object obj, final String str) {
        // Views are touched only on the UI thread.
        // 在UI线程处理结果
        login.runOnUiThread(new RegisterResultTask(this, str));
    }
}
