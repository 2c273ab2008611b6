/*
 * Handles the server reply for a profile submit on the UI thread. It always hides the loading view
 * first, then parses the body. Code 0 means success: the shared profile is updated with the values
 * SubmitCallback captured, saved as JSON and the activity finishes 500 ms later through
 * FinishTask. Any other code shows the server's error text and leaves the screen open for another
 * try.
 */
package com.renberio.camtechfpv.actOther;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lxLoadView;

import unnamed.ViewUtils;
import unnamed.CloudApi;

final class ResponseTask implements Runnable {
    final SubmitCallback callback;
    private final String response;

    ResponseTask(SubmitCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        lxLoadView loadView = callback.activity.getLoadView();
        if (loadView != null) {
            loadView.hide();
        }
        CloudApi.Response result = new CloudApi.Response(response);
        if (result.code == 0) {
            ViewUtils.showToast(callback.activity, callback.activity.getString(R.string.rqSuccess));
           CloudApi.UserInfo user = CloudApi.userInfo;
            user.update(
                    callback.nickName,
                    callback.countryCode,
                    callback.email,
                    callback.extra1,
                    callback.sex,
                    callback.extra2,
                    callback.tel,
                    callback.extra3,
                    callback.age,
                    callback.extra4,
                    callback.extra5);
            CloudApi.saveUser( callback.activity, user.toJson());
            ActSetInFoOld.getUiHandler(callback.activity).postDelayed(new FinishTask(this), 500);
        } else {
            ViewUtils.showToast(callback.activity, result.getErrorMsg(callback.activity));
        }
    }
}
