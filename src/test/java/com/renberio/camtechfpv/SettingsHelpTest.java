package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.lcfld.trbfpv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import unnamed.PrefHelper;
import unnamed.WindowHelper;

/** Settings from MainActivity's setup button (against the camera stand-in), and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
    static org.robolectric.android.controller.ActivityController<MainActivity> main;

    /** Leaving MainActivity disconnects the device. */
    @After
    public void leaveMain() {
        if (main != null) main.pause().stop().destroy();
        main = null;
        System.clearProperty("fpv.device");
    }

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().setupBtn.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQ_SETTINGS, open.requestCode);
        return Robolectric.buildActivity(SetActivity.class, open.intent).setup().get();
    }

    @Test
    public void controlHandAndSticksAreSavedForTheFlightPanel() throws Exception {
        SetActivity set = openSettings("none");
        set.ctrlModeRightBtn.performClick();
        assertEquals(true, PrefHelper.get(set, "UserDataRLHand", false));
        PlayerHelpTest.tap(set.udrlHideBtn);
        assertEquals(true, PrefHelper.get(set, "UserDataUdrlMode", false));
        assertTrue(set.udrlHideBtn.isBtnSelected() && !set.udrlShowBtn.isBtnSelected());
        set.ctrlModeLeftBtn.performClick();
        assertEquals(false, PrefHelper.get(set, "UserDataRLHand", true));
    }

    @Test
    public void firmwareUpgradeRunsToDoneAgainstTheCamera() throws Exception {
        SetActivity set = openSettings("camera");
        File fw = new File(set.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        assertTrue(waitFor(() -> fw.length() > 0 && MainActivity.controller.isOpen()));
        set.upgradeBtn.performClick();
        assertEquals(View.VISIBLE, set.upgradeView.getVisibility());
        assertTrue(waitFor(() -> set.upgradeView.getVisibility() == View.GONE));
        assertEquals(set.getString(R.string.Update_UpEd), ShadowToast.getTextOfLatestToast());
        assertEquals(100, set.upgradeView.progressBar.getProgress());

        assertTrue(fw.delete());
        set.upgradeBtn.performClick();
        assertEquals(View.GONE, set.upgradeView.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:0x"));
    }

    @Test
    public void upgradeAndWifiNameNeedTheCamera() throws Exception {
        SetActivity set = openSettings("none");
        set.upgradeBtn.performClick();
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
        assertEquals("zh", WindowHelper.getLocale(set, Locale.ENGLISH).getLanguage());
        for (int i = 0; i < 10; i++) set.titleText.performClick();
        set.titleText.performLongClick();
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
        assertEquals(true, PrefHelper.get(help, "bShowFpsText", false));
        help.versionText.performLongClick();
        assertEquals(false, PrefHelper.get(help, "bShowFpsText", true));
        help.backButton.performClick();
        assertTrue(help.isFinishing());
    }
}
