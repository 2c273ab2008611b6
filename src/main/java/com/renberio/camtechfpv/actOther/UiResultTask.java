/*
 * Handles the server reply on the UI thread. It hides the load view, then either applies the
 * submitted values to the shared user, saves it and closes the screen, or shows the server's error
 * message.
 */
package com.renberio.camtechfpv.actOther;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lxLoadView;

import unnamed.CloudApi;
import unnamed.ViewUtils;

public class UiResultTask implements Runnable {
    public final RequestCallback callback;
    public final String response;

    public UiResultTask(RequestCallback cb, String json) {
        callback = cb;
        response = json;
    }

    @Override
    public void run() {
        // The loader is hidden first, whatever the outcome.
        lxLoadView loadView = callback.activity.getLoadView();
        if (loadView != null) {
            loadView.hide();
        }
        CloudApi.Response response = new CloudApi.Response(this.response);
        // Only code 0 counts as success. The shared user is changed here, after the server
        // accepts, and not when the form is edited.
        if (response.code == 0) {
            ViewUtils.showToast(callback.activity, callback.activity.getString(R.string.rqSuccess));
            CloudApi.UserInfo curUser = CloudApi.userInfo;
            curUser.update(callback.nickname, callback.countryCode, callback.email, callback.extra1, callback.sex, callback.extra2,
                    callback.phone, callback.extra3, callback.age, callback.extra4, callback.extra5);
            // Saves the updated user as JSON, then closes the screen 500 ms later through
            // FinishDelayTask.
            CloudApi.saveUser(callback.activity, curUser.toJson());
            callback.activity.handler.postDelayed(new FinishDelayTask(this), 500L);
        } else {
            // On failure the screen stays open with its edits, so the user can submit again.
            ViewUtils.showToast(callback.activity, response.getErrorMsg(callback.activity));
        }
    }
}
