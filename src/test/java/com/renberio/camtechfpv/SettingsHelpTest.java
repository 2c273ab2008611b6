/*
 * Robolectric tests of SetActivity and HelpActivity as MainActivity opens them. The fpv.device
 * property is set to "camera" or "none" before MainActivity is built. The static main and flight
 * controllers are shared by the static helpers openSettings() and openFlight(). @After destroys
 * whichever exist, sets them to null and clears the property. Settings chosen on SetActivity are
 * checked where they take effect: on the flight panel, on MainActivity being rebuilt, on a later
 * activity's locale, or in PrefHelper.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.actOther.ActEmail;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.PrefHelper;

/** Settings from MainActivity's setup button (against the camera stand-in), and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
    static org.robolectric.android.controller.ActivityController<MainActivity> main;
    static org.robolectric.android.controller.ActivityController<NewControlActivity> flight;

    /** Leaving MainActivity disconnects the device. */
    @After
    public void leaveMain() {
        if (flight != null) flight.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        main = null;
        flight = null;
        System.clearProperty("fpv.device");
    }

    /**
     * Unlike the flight tests' helper, this one returns the result rather than asserting. It runs
     * up to 100 rounds of a 30 ms sleep followed by a main-looper drain, then checks once more.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return done.call();
    }

    /** MainActivity with the camera answering; its setup button opens the settings for result 300. */
    static SetActivity openSettings(String device) throws Exception {
        System.setProperty("fpv.device", device);
        // The permission is granted before MainActivity is built, so startup sees it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().setupBtn.performClick();
        // The intent is popped together with its request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQ_SETTINGS, open.requestCode);
        return Robolectric.buildActivity(SetActivity.class, open.intent).setup().get();
    }

    /** The flight screen as MainActivity's start button opens it. */
    static NewControlActivity openFlight() {
        // An open MainActivity from openSettings() is reused, so the flight screen sees the
        // settings made there.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().startBtn.performClick();
        flight = Robolectric.buildActivity(NewControlActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        return flight.get();
    }

    static float left(View v) {
        // A view inside any other layout type would make this cast throw ClassCastException.
        return ((android.widget.FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
    }

    @Test
    public void controlHandAndSticksAreSavedForTheFlightPanel() throws Exception {
        SetActivity set = openSettings("none");
        set.ctrlModeRightBtn.performClick();
        PlayerHelpTest.tap(set.udrlHideBtn);
        assertTrue(set.udrlHideBtn.isBtnSelected() && !set.udrlShowBtn.isBtnSelected());
        lxFldCtrlView panel = (lxFldCtrlView) openFlight().ctrlView.viewMap.get(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        assertEquals(View.INVISIBLE, panel.eaSlider.bgImg.getVisibility());
        // Left margins compare the sliders' positions: after the right-hand control mode, eaSlider
        // sits left of trSlider.
        assertTrue(left(panel.eaSlider) < left(panel.trSlider));
    }

    @Test
    public void mainActivityIsRebuiltWhenTheSettingsChangedTheLanguage() throws Exception {
        SetActivity set = openSettings("none");
        MainActivity before = main.get();
        // The result is RESULT_CANCELED both times, so the rebuild below depends only on the
        // language change in between.
        before.onActivityResult(MainActivity.REQ_SETTINGS, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // The identity of main.get() tells whether MainActivity was rebuilt.
        assertSame(before, main.get());
        set.languageZhBtn.performClick();
        before.onActivityResult(MainActivity.REQ_SETTINGS, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, main.get());
    }

    @Test
    public void firmwareUpgradeRunsToDoneAgainstTheCamera() throws Exception {
        SetActivity set = openSettings("camera");
        File fw = new File(set.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        // The upgrade starts only once the firmware file in the external files dir is non-empty
        // and the controller is open.
        assertTrue(waitFor(() -> fw.length() > 0 && MainActivity.controller.isOpen()));
        set.upgradeBtn.performClick();
        assertEquals(View.VISIBLE, set.upgradeView.getVisibility());
        // The progress view shows at once and is hidden when the upgrade ends, followed by the
        // done toast and a bar at 100.
        assertTrue(waitFor(() -> set.upgradeView.getVisibility() == View.GONE));
        assertEquals(set.getString(R.string.Update_UpEd), ShadowToast.getTextOfLatestToast());
        assertEquals(100, set.upgradeView.progressBar.getProgress());

        // Without the file, the view never shows and the toast carries an error code starting with
        // 0x.
        assertTrue(fw.delete());
        set.upgradeBtn.performClick();
        assertEquals(View.GONE, set.upgradeView.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:0x"));
    }

    @Test
    public void upgradeAndWifiNameNeedTheCamera() throws Exception {
        SetActivity set = openSettings("none");
        set.upgradeBtn.performClick();
        // With device "none", both actions stop at the connect prompt, even with a name typed in.
        assertEquals(set.getString(R.string.plsConnect), ShadowToast.getTextOfLatestToast());
        set.wifiInput.editText.setText("MY_FPV");
        set.wifiBtn.performClick();
        assertEquals(set.getString(R.string.plsConnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiNameIsSetOnTheCamera() throws Exception {
        SetActivity set = openSettings("camera");
        assertTrue(waitFor(() -> MainActivity.controller.isOpen()));
        set.wifiBtn.performClick();
        // The first click has an empty field; only the second, after a name is typed, reports
        // success.
        assertEquals("请输入WiFi SSID.", ShadowToast.getTextOfLatestToast());
        set.wifiInput.editText.setText("MY_FPV");
        set.wifiBtn.performClick();
        assertEquals("设置:成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpLanguageAndBackRows() throws Exception {
        SetActivity set = openSettings("none");
        set.helpBtn.performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.languageZhBtn.performClick();
        // A fresh activity built after the language click must use the zh locale, which shows the
        // choice applies beyond SetActivity.
        ActEmail next = Robolectric.buildActivity(ActEmail.class).setup().get();
        assertEquals("zh", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        for (int i = 0; i < 10; i++) set.titleText.performClick();
        set.titleText.performLongClick();
        // Ten title clicks and then a long click store UserDataSetWiFi. The default false means
        // only a stored true passes.
        assertEquals(true, PrefHelper.get(set, "UserDataSetWiFi", false));
        set.returnBtn.performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void helpPagesVersionAndFpsToggle() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(1, help.viewPager.getAdapter().getCount());
        assertTrue(help.versionText.getText().toString().startsWith("v1.0.5(16)"));
        help.versionText.performLongClick();
        // main is null here, so openFlight() builds MainActivity itself.
        assertEquals(View.VISIBLE, openFlight().fpsText.getVisibility());
        help.versionText.performLongClick();
        // The default true means only a stored false passes, so the second long press turned the
        // option off.
        assertEquals(false, PrefHelper.get(help, "bShowFpsText", true));
        help.backButton.performClick();
        assertTrue(help.isFinishing());
    }
}
