/*
 * Carries the values that were sent with a profile update, so the reply handler stores exactly
 * those values and not the rows' later contents.
 */
package com.renberio.camtechfpv.actOther;

import unnamed.CloudApi;

final class SubmitCallback implements CloudApi.RequestCallback {
    final ActSetInFoOld activity;
    final String nickName;
    final String countryCode;
    final String email;
    final String extra1;
    final int sex;
    final String extra2;
    final String tel;
    final String extra3;
    final String age;
    final String extra4;
    final String extra5;

    SubmitCallback(
            ActSetInFoOld activity,
            String nickName,
            String countryCode,
            String email,
            String extra1,
            int sex,
            String extra2,
            String tel,
            String extra3,
            String age,
            String extra4,
            String extra5) {
        this.activity = activity;
        this.nickName = nickName;
        this.countryCode = countryCode;
        this.email = email;
        this.extra1 = extra1;
        this.sex = sex;
        this.extra2 = extra2;
        this.tel = tel;
        this.extra3 = extra3;
        this.age = age;
        this.extra4 = extra4;
        this.extra5 = extra5;
    }

    @Override
    public void onResult(Object request, String body) {
        activity.runOnUiThread(new ResponseTask(this, body));
    }
}
