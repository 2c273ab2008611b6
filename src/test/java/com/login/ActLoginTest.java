/*
 * Robolectric tests of the account flow in ActLogin and ActSetPwd. Before each test an
 * AccountServer is started on a free port in a fresh folder and CloudApi.serverUrl points at it;
 * after each test it is stopped. startAgreed stores both privacy flags before building ActLogin,
 * so most tests begin at a usable form. waitFor polls a condition while running the main looper's
 * due tasks, and waitForToast and assertStarted build on it and on the recorded activity starts to
 * check outcomes.
 */
package com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;

import accountserver.AccountServer;

import com.home.ActHome;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.actOther.ActSetPwd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.CloudApi;
import unnamed.CloudApiTest;
import unnamed.PrefHelper;

/** The account flow from the launcher entry ActLogin against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {
    /**
     * The server keeps its data here, including the mail.txt the reset test reads.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 gives a free port; the same URL form serves each test.
        server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep, about 10 s; idle() runs only tasks already due and
        // does not advance the looper clock, so delayed tasks stay pending.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Compares only the most recent toast, so it passes once the expected text is the last
        // toast shown.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the recorded start, so each check reads a start once.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private ActLogin startAgreed() {
        // The flags must be stored before the activity is built, since its setup reads them.
        PrefHelper.put(RuntimeEnvironment.getApplication(), ActLogin.PRIVACY_KEY, true);
        PrefHelper.put(RuntimeEnvironment.getApplication(), ActLogin.PRIVACY_STATE_KEY, true);
        return Robolectric.buildActivity(ActLogin.class).setup().get();
    }

    @Test
    public void theLoginFormsWhiteTextStandsOnADarkBackground() {
        ActLogin login = startAgreed();
        View behind = (View) login.mForgetText.getParent();
        // Walks up from the link text until some ancestor has a background; the cast expects that
        // background to be a bitmap.
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        Bitmap art = ((BitmapDrawable) behind.getBackground()).getBitmap();
        assertEquals(Color.WHITE, login.mForgetText.getCurrentTextColor());
        // The bitmap's centre pixel must have a luminance below 0.3 for the white text to stand
        // out.
        assertTrue(Color.luminance(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)) < 0.3f);
    }

    private void submit(ActLogin login, String email, String pwd) {
        login.mEmailIpt.setText(email);
        login.mPwdIpt.setText(pwd);
        login.mLoginBtn.performClick();
    }

    @Test
    public void privacyConsentAndTermsGateSignIn() {
        // No flags are stored here, so the consent prompt shows and the login button is not
        // clickable; OK records agreement, and ticking the checkbox enables login and stores the
        // state flag as true.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertEquals(View.VISIBLE, login.getPromptView().getVisibility());
        assertFalse(login.mLoginBtn.isClickable());

        login.getPromptView().okButton.performClick();
        assertTrue(ActLogin.IsPrivacyAgree(login));
        login.mStBtn.checkBox.performClick();
        assertTrue(login.mLoginBtn.isClickable());
        assertEquals(true, PrefHelper.get(login, ActLogin.PRIVACY_STATE_KEY, false));
    }

    @Test
    public void registerLogsInAndTheNextStartGoesHome() throws Exception {
        ActLogin login = startAgreed();
        login.mRegisterBtn.performClick();
        // The register button switches the form to eRegister mode, so the submit creates the
        // account and logs in.
        assertEquals(ActLogin.LoginMode.eRegister, login.mMode);
        submit(login, "new@pilot.example", "pw1");
        waitFor(login::isFinishing);
        assertStarted(login, ActHome.class);
        assertEquals("new@pilot.example", CloudApi.userInfo.getEmail());
        assertTrue(CloudApi.userInfo.getUserId() >= 0);

        // The login persists, so a fresh ActLogin finishes at once and goes on to ActHome.
        ActLogin again = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertTrue(again.isFinishing());
        assertStarted(again, ActHome.class);
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        CloudApiTest.call(CloudApi.registerUrl("known@pilot.example", "right", "en", "US", "US"));
        ActLogin login = startAgreed();
        submit(login, "", "x");
        // The empty email is refused at once with a toast from resources, before any request is
        // sent.
        assertEquals(login.getString(R.string.iptEmailEmpty), ShadowToast.getTextOfLatestToast());

        submit(login, "known@pilot.example", "wrong");
        // The wrong-password message is a literal string, waited for because it comes after the
        // server's reply.
        waitForToast("Wrong password");
        assertFalse(login.isFinishing());
    }

    @Test
    public void loaderTimesOutWhenTheServerDoesNotAnswer() throws Exception {
        // The socket listens but never answers, so the login request hangs.
        try (ServerSocket silent = new ServerSocket(0)) {
            CloudApi.serverUrl = "http://127.0.0.1:" + silent.getLocalPort();
            ActLogin login = startAgreed();
            submit(login, "a@pilot.example", "pw");
            assertEquals(View.VISIBLE, login.getLoadView().getVisibility());
            // Advancing the looper 10 s fires the loader's timeout, which shows rqTimeOut and
            // hides the loader; this holds only while that timeout is at most 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertEquals(login.getString(R.string.rqTimeOut), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, login.getLoadView().getVisibility());
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        CloudApiTest.call(CloudApi.registerUrl("lost@pilot.example", "old", "en", "US", "US"));
        ActLogin login = startAgreed();
        login.mForgetText.performClick();
        // The forgot link starts ActSetPwd for a result, and its intent builds the reset screen
        // with the code field shown.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        ActSetPwd reset = Robolectric.buildActivity(ActSetPwd.class, open).setup().get();
        assertEquals(View.VISIBLE, reset.codeInput.getVisibility());

        reset.accountInput.setText("lost@pilot.example");
        reset.sendCodeView.performClick();
        waitForToast(reset.getString(R.string.rqSuccess));
        List<String> mail = Files.readAllLines(new File(dir.getRoot(), "mail.txt").toPath());
        // The greedy ".* " removes everything up to the last space, so a mail line ending in "
        // 123456" yields "123456".
        String code = mail.get(mail.size() - 1).replaceAll(".* ", "");
        reset.newPwdInput.setText("new");
        reset.confirmPwdInput.setText("new");
        reset.codeInput.setText(code);
        reset.submitButton.performClick();
        waitFor(reset::isFinishing);

        // The two activities are built separately, so the reset screen's result intent is passed
        // to onActivityResult directly, which then logs in and opens ActHome.
        login.onActivityResult(ActLogin.REQUEST_SET_PWD, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        waitFor(login::isFinishing);
        assertStarted(login, ActHome.class);
    }

    @Test
    public void theResetScreensAccountFieldIsAnEmailTextField() {
        ActLogin login = startAgreed();
        login.mForgetText.performClick();
        ActSetPwd reset = Robolectric.buildActivity(ActSetPwd.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        // The account field must be a text input of the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, reset.accountInput.getEditView().getInputType());
    }
}
