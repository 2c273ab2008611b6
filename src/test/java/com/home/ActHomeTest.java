/*
 * Robolectric tests that drive ActHome through its bottom bar, the Me page and its dialogs. setUp
 * starts an AccountServer in a fresh folder, points CloudApi at it, clears the shared user, stores
 * the privacy consent and sets the system property fpv.device to uav; tearDown stops the server,
 * disconnects UAVSDK and clears the property. tap sends a touch pair, idle advances the paused
 * main looper, pause waits out the bar's tab-switch window on both clocks, and await polls a
 * condition while replies arrive from other threads. home builds the screen and returns only after
 * the device link is ready and the window has passed.
 */
package com.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.home.fragment.FrgmCenter;
import com.lcfld.trbfpv.R;
import com.login.ActLogin;
import com.renberio.camtechfpv.FilesActivity;
import com.renberio.camtechfpv.HelpActivity;
import com.renberio.camtechfpv.NewControlActivity;
import com.renberio.camtechfpv.actOther.ActFeedbk;
import com.renberio.camtechfpv.actOther.ActSetInFo;
import com.renberio.camtechfpv.actOther.ActSetPwd;

import accountserver.AccountServer;

import com.example.sdk.UAVSDK;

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

import java.time.Duration;
import java.util.Locale;

import unnamed.CloudApi;
import unnamed.CloudApiTest;
import unnamed.PrefHelper;
import unnamed.Telemetry;

@RunWith(RobolectricTestRunner.class)
public class ActHomeTest {
    /**
     * A new folder for each test, so accounts the server stores do not carry over between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AccountServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; getPort reads it back to build the URL.
        server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
        // CloudApi.userInfo is static, so it is cleared to stop a login from an earlier test from
        // leaking in.
        CloudApi.userInfo.clear();
        ctx = RuntimeEnvironment.getApplication();
        // As in ActLoginTest.startAgreed, both privacy flags are stored so ActLogin's consent
        // prompt and terms check do not block the flows started from it.
        PrefHelper.put(ctx, ActLogin.PRIVACY_KEY, true);
        PrefHelper.put(ctx, ActLogin.PRIVACY_STATE_KEY, true);
        // The tabs work while the UAV is linked.
        System.setProperty("fpv.device", "uav");
    }

    @After
    public void tearDown() {
        // UAVSDK is a single shared instance, so the link one test connects is dropped here before
        // the next test.
        server.stop();
        UAVSDK.getInstance().disconnect();
        System.clearProperty("fpv.device");
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and land at (1, 1) inside the view, so they count as a
        // tap and run the view's own touch handling, which performClick would bypass.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void idle(long ms) {
        // The main looper is paused in Robolectric; idleFor moves its clock ahead by ms and runs
        // each task that falls due, including postDelayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The bar drops a tab switch within 250 ms of the last one, timed by the wall clock. */
    static void pause() throws InterruptedException {
        // The sleep moves the wall clock 10 ms past the 250 ms window, and idle then moves looper
        // time 300 ms so delayed work such as the 180 ms hide also runs.
        Thread.sleep(260);
        idle(300);
    }

    /** Runs the main looper until cond holds: server replies arrive on other threads. */
    static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds of 25 ms sleep and 10 ms looper time, about 5 s of wall time, before
        // the final assertion fails the test.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    static ActHome home(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible; deviceReady turns
        // true only later, so the wait follows.
        ActHome home = Robolectric.buildActivity(ActHome.class, intent).setup().get();
        await(() -> home.homeFragment.deviceReady);
        pause();
        return home;
    }

    static FrgmCenter openMe(ActHome home) throws InterruptedException {
        // Button 3 shows fragments.get(1), while buttons 1 and 2 start other activities, as the
        // guest test below shows.
        tap(home.bottomBar.btns.get(3));
        pause();
        assertSame(home.fragments.get(1), home.currentFragment);
        return (FrgmCenter) home.currentFragment;
    }

    @Test
    public void guestFromActLoginGetsTheFourTabsAndIsAskedToLogInForMemberRows() throws InterruptedException {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.mSkipBtn.performClick();
        Intent toHome = shadowOf(login).getNextStartedActivity();
        assertEquals(ActHome.class.getName(), toHome.getComponent().getClassName());
        ActHome home = home(toHome);

        tap(home.bottomBar.btns.get(1));
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Each tab tap follows a pause, since a second tap within 250 ms would be dropped.
        pause();
        tap(home.bottomBar.btns.get(2));
        assertEquals(FilesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        pause();
        FrgmCenter me = openMe(home);
        assertTrue(me.isVisible());
        assertEquals(3, home.bottomBar.getSelIndx());

        tap(me.passwordItem);
        assertTrue(home.getPromptView().showing);
        assertEquals(home.getString(R.string.promitview_plsLogin), home.getPromptView().tipView.getText().toString());
        home.getPromptView().okButton.performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tabsAndStartFollowTheDeviceLink() throws InterruptedException {
        ActHome home = home(new Intent());
        UAVSDK.getInstance().disconnect();
        idle(10);
        home.homeFragment.startBtn.performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        tap(home.bottomBar.btns.get(3));
        pause();
        assertSame(home.homeFragment, home.currentFragment);
        UAVSDK.getInstance().connect();
        await(() -> home.homeFragment.deviceReady);
        home.homeFragment.startBtn.performClick();
        assertEquals(NewControlActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        openMe(home);
    }

    @Test
    public void mePageShowsTheFlightTotalsAndLogoutReturnsToActLogin() throws InterruptedException {
        // The login flag plus one report of 90000 ms and one flight are stored before ActHome
        // opens.
        PrefHelper.put(ctx, "IsLoginKey1", true);
        Telemetry.channel.report(ctx, 90000);
        Telemetry.channel.reportEvent(ctx, 1);
        CloudApi.FlyStats stats = CloudApi.userInfo.flyStats;
        ActHome home = home(new Intent());
        FrgmCenter me = openMe(home);
        // The expected text is computed from the stored totals; from zero, 90000 / 60000 = 1.5
        // gives "1.5min", and Locale.ENGLISH keeps the decimal point a dot.
        assertEquals(String.format(Locale.ENGLISH, "%.1fmin", stats.flyTimeMs / 60000f), me.flightTimeView.mainText.getText().toString());
        assertEquals(stats.flyCount + "", me.flightCountView.mainText.getText().toString());
        tap(me.exitItem);
        home.getPromptView().okButton.performClick();
        // A default of true means a missing key would fail the check too; only a stored false
        // passes.
        assertEquals(false, PrefHelper.get(ctx, "IsLoginKey1", true));
        assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void meRowsForAMember() throws InterruptedException {
        // A user id marks a member, and the stored push message gives the action row something to
        // show.
        CloudApi.userInfo.load("{\"uid\":7}");
        PrefHelper.put(ctx, "eNotificationMsgInFoKey", "{\"extra\":{\"title\":\"Sale\",\"text\":\"New drones\"}}");
        ActHome home = home(new Intent());
        FrgmCenter me = openMe(home);
        // Each row is paired with the screen it should start, and each start is checked right
        // after its tap.
        Object[][] screens = {{me.passwordItem, ActSetPwd.class}, {me.infoItem, ActSetInFo.class}, {me.feedbackItem, ActFeedbk.class}};
        for (Object[] c : screens) {
            tap((View) c[0]);
            assertEquals(((Class<?>) c[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        tap(me.brandItem);
        assertEquals(home.getString(R.string.center_NoBrand), home.getPromptView().tipView.getText().toString());
        tap(me.actionItem);
        // The action row shows the push message's text in the prompt, and OK closes it before the
        // next tap.
        assertEquals("New drones", home.getPromptView().tipView.getText().toString());
        home.getPromptView().okButton.performClick();
        tap(me.phoneItem);
        // The phone row expands the contact panel, making its email row visible.
        assertEquals(View.VISIBLE, me.helpEmailItem.getVisibility());
        tap(me.helpItem);
        // Confirming the help row's contact entry starts an ACTION_VIEW intent.
        me.helpQqItem.titleText.performClick();
        home.getPromptView().okButton.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        // The account is registered straight through CloudApi; a reply code of 0 is success.
        assertEquals(0, CloudApiTest.call(CloudApi.registerUrl("a@b.example", "secret12", "en-US", "US", "US")).code);
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.requestLogin("a@b.example", "secret12", false);
        // Login finishes its activity once the server accepts, and the intent it started then
        // opens ActHome.
        await(login::isFinishing);
        ActHome home = home(shadowOf(login).getNextStartedActivity());

        // Deleting the account asks for the password in exitWds; idle(700) runs its delayed steps,
        // and the server then refuses the same credentials with a non-zero code.
        tap(openMe(home).deleteAccountItem);
        assertTrue(home.exitWds.isShowing());
        home.exitWds.pwdInput.setText("secret12");
        home.exitWds.confirmButton.performClick();
        idle(700);
        await(home::isFinishing);
        assertEquals(false, PrefHelper.get(ctx, "IsLoginKey1", true));
        assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(0, CloudApiTest.call(CloudApi.loginUrl("a@b.example", "secret12", false)).code);
    }

    @Test
    public void notificationPromptOnEnteringHomeLeadsToTheirSettings() throws InterruptedException {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, entering home shows the permission prompt, and OK opens the
        // app-notification settings carrying this package's name.
        shadowOf(nm).setNotificationsEnabled(false);
        ActHome home = home(new Intent());
        assertTrue(home.getPromptView().showing);
        assertEquals(home.getString(R.string.ntfPermissionRqTip), home.getPromptView().tipView.getText().toString());
        home.getPromptView().okButton.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(home.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void defaultWifiPasswordIsOfferedAndTheNewOneReachesTheDevice() throws Exception {
        ActHome home = home(new Intent());
        // The password dialog appears on entering home and opens again from the setup button after
        // it is cancelled.
        assertTrue(home.pwdDialog.showing);
        home.pwdDialog.cancelButton.performClick();
        home.homeFragment.setupBtn.performClick();
        assertTrue(home.pwdDialog.showing);
        // A space in the password is refused with the character-error toast while the dialog stays
        // open.
        home.pwdDialog.newPwdInput.setText("abc 1234");
        home.pwdDialog.dubPwdInput.setText("abc 1234");
        home.pwdDialog.confirmButton.performClick();
        assertEquals(home.getString(R.string.setWiFiPwdView_pwdCharErrTip), ShadowToast.getTextOfLatestToast());
        home.pwdDialog.newPwdInput.setText("abcd1234");
        home.pwdDialog.dubPwdInput.setText("abcd1234");
        home.pwdDialog.confirmButton.performClick();
        assertFalse(home.pwdDialog.showing);
        // The success toast comes only after the device answers, so it is awaited; the manager
        // then holds the new password.
        await(() -> home.getString(R.string.setWiFiPwdView_successTie).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abcd1234", home.uavManager.getWiFiPassword());
    }

    @Test
    public void contactRowsWithoutATitleStayInsideTheirPanel() throws InterruptedException {
        ActHome home = home(new Intent());
        FrgmCenter me = openMe(home);
        // An empty title must not push the footer below the bottom edge of the row's own height.
        me.helpEmailItem.setTexts("", "support_us@company.example", "support_eu@company.example");
        tap(me.phoneItem);
        ViewGroup.MarginLayoutParams footer = (ViewGroup.MarginLayoutParams) me.helpEmailItem.footerText.getLayoutParams();
        assertTrue(footer.topMargin + footer.height <= me.helpEmailItem.getLayoutParams().height);
    }

    @Test
    public void pageShownAgainWithinTheHideDelayStaysVisible() throws InterruptedException {
        ActHome home = home(new Intent());
        // hidden and shown again before the 180 ms hide delay ends
        home.switchFragment(home.fragments.get(1), 3);
        home.switchFragment(home.homeFragment, -3);
        // 300 ms passes the hide delay, so a hide still pending would already have run.
        idle(300);
        assertEquals(View.VISIBLE, home.homeFragment.rootView.getVisibility());
    }
}
