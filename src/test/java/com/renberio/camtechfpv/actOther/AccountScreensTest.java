/*
 * Robolectric tests of the account screens against a local AccountServer. Each test starts a
 * server in its own temporary folder and points the static CloudApi.serverUrl at it, then stops
 * the server afterwards. logIn() registers and logs in through CloudApi and keeps the login's
 * returned data as the token. Results are read back from the server with a fresh login or from
 * files in its folder.
 */
package com.renberio.camtechfpv.actOther;

import static com.login.ActLoginTest.waitFor;
import static com.login.ActLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import accountserver.AccountServer;

import com.lcfld.trbfpv.R;
import com.login.ActCountry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import unnamed.CloudApi;
import unnamed.CloudApiTest;

/** The logged-in account screens (password change, profile, feedback), the country picker and the html pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which getPort() then reports.
        server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
        // userInfo is static, so without this a login from an earlier test would carry over.
        CloudApi.userInfo.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void logIn(String email, String pwd) throws Exception {
        CloudApiTest.call(CloudApi.registerUrl(email, pwd, "en", "US", "US"));
        // The register answer is not checked; the login response's data becomes the token.
        CloudApi.userInfo.setToken(CloudApiTest.call(CloudApi.loginUrl(email, pwd, false)).data, 1L);
    }

    private static Intent pickCountry(String search) {
        ActCountry picker = Robolectric.buildActivity(ActCountry.class).setup().get();
        // The search text filters the list and the click takes position 0, the first match. The
        // result intent is then handed to the screen's onActivityResult by hand.
        picker.searchView.editText.setText(search);
        picker.listView.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void passwordChangeChecksTheConfirmation() throws Exception {
        logIn("c@pilot.example", "old");
        Intent open = new Intent().putExtra(ActSetPwd.SET_PWD_TYPE_EXTRA_KEY, false)
                .putExtra(ActSetPwd.USER_ID_EXTRA_KEY, CloudApi.userInfo.getUserId());
        ActSetPwd change = Robolectric.buildActivity(ActSetPwd.class, open).setup().get();
        // With false as the type, the code input is hidden, and accountInput takes the old
        // password.
        assertEquals(View.GONE, change.codeInput.getVisibility());
        change.accountInput.setText("old");
        change.newPwdInput.setText("new");
        change.confirmPwdInput.setText("other");
        change.submitButton.performClick();
        assertEquals(change.getString(R.string.iptPwdUnEquTip), ShadowToast.getTextOfLatestToast());

        change.confirmPwdInput.setText("new");
        change.submitButton.performClick();
        waitFor(change::isFinishing);
        // Code 0 from a login with the new password shows the server kept the change.
        assertEquals(0, CloudApiTest.call(CloudApi.loginUrl("c@pilot.example", "new", false)).code);
    }

    @Test
    public void profileEditIsKeptByTheServer() throws Exception {
        logIn("p@pilot.example", "pw");
        ActSetInFo info = Robolectric.buildActivity(ActSetInFo.class).setup().get();
        // The account was registered with US, so the country is shown from the start.
        assertEquals("United States", info.countryItem.getValue());

        info.nickItem.performClick();
        info.inputWindow.inputView.setText("Ace");
        info.inputWindow.confirmButton.performClick();
        assertEquals("Ace", info.nickItem.getValue());
        info.onActivityResult(ActSetInFo.COUNTRY_REQUEST_CODE, Activity.RESULT_OK, pickCountry("germ"));
        assertEquals("Germany", info.countryItem.getValue());

        info.submitButton.performClick();
        waitForToast(info.getString(R.string.rqSuccess));
        // The looper clock is advanced 500 ms past the success toast before the close is checked.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(info.isFinishing());
        assertEquals("DE", CloudApi.userInfo.getCountryCode());
        String account = CloudApiTest.call(CloudApi.loginUrl("p@pilot.example", "pw", false)).data;
        // A fresh login returns the stored account as JSON text, which is checked by substring.
        assertTrue(account.contains("\"nickname\":\"Ace\"") && account.contains("\"country\":\"DE\""));
    }

    @Test
    public void feedbackNeedsALoginAndIsStored() throws Exception {
        ActFeedbk guest = Robolectric.buildActivity(ActFeedbk.class).setup().get();
        guest.submitButton.performClick();
        assertEquals(guest.getString(R.string.withoutLogin), ShadowToast.getTextOfLatestToast());

        logIn("f@pilot.example", "pw");
        ActFeedbk feedback = Robolectric.buildActivity(ActFeedbk.class).setup().get();
        feedback.orderNumberItem.setValue("A-17");
        feedback.onActivityResult(ActFeedbk.countryRequestCode, Activity.RESULT_OK, pickCountry("france"));
        feedback.modelNumberItem.setValue("555 0100");
        feedback.feedbackInput.setText("The picture freezes");
        feedback.submitButton.performClick();
        waitForToast(feedback.getString(R.string.rqSuccess));
        String stored = new String(Files.readAllBytes(new File(dir.getRoot(), "feedback.txt").toPath()), "UTF-8");
        // The server writes feedback to feedback.txt in its folder. The picked country appears as
        // its code FR and the model field as phone.
        assertTrue(stored.contains("order=A-17 country=FR phone=555 0100 text=The picture freezes"));
    }

    @Test
    public void htmlPagesComeFromTheAssets() throws Exception {
        ActHtml html = Robolectric.buildActivity(ActHtml.class,
                new Intent().putExtra(ActHtml.showTermsExtraKey, true)).setup().get();
        // With showTermsExtraKey true, the terms page loads first; en follows from Robolectric's
        // default English locale.
        assertEquals("file:///android_asset/Terms_en.htm", shadowOf(html.webView).getLastLoadedUrl());
        // open() throws if the asset is missing, so this proves the loaded page exists.
        html.getAssets().open("Terms_en.htm").close();
        html.privacyTab.performClick();
        assertEquals("file:///android_asset/Privacy_en.htm", shadowOf(html.webView).getLastLoadedUrl());
    }
}
