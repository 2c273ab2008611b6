/*
 * Carries the submitted profile values from ActSetInFo.submitInfo to the server reply. It then
 * hands that reply to the UI thread as a UiResultTask.
 */
package com.renberio.camtechfpv.actOther;

import unnamed.CloudApi;

/**
 * This keeps the submitted values until the reply arrives. The argument order must match
 * CloudApi.UserInfo.update in UiResultTask.
 */
public class RequestCallback implements CloudApi.RequestCallback {
    public final ActSetInFo activity;
    public final String nickname;
    public final String countryCode;
    public final String email;
    /**
     * The extra slots are passed through unchanged; submitInfo fills all of them with null.
     */
    public final String extra1;
    public final int sex;
    public final String extra2;
    public final String phone;
    public final String extra3;
    public final String age;
    public final String extra4;
    public final String extra5;

    public RequestCallback(ActSetInFo ac, String nick, String code, String mail, String e1, int s, String e2, String tel, String e3, String a, String e4, String e5) {
        activity = ac;
        nickname = nick;
        countryCode = code;
        email = mail;
        extra1 = e1;
        sex = s;
        extra2 = e2;
        phone = tel;
        extra3 = e3;
        age = a;
        extra4 = e4;
        extra5 = e5;
    }

    @Override
    public void onResult(Object tag, String result) {
        // The tag is ignored. runOnUiThread makes the reply handling touch views on the main
        // thread, whichever thread delivers it.
        activity.runOnUiThread(new UiResultTask(this, result));
    }
}
