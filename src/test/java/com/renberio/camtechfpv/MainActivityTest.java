/*
 * Robolectric tests of the start screen. Each test builds MainActivity with setup() and checks the
 * application state and layout that exist right after startup. The tests then click buttons and
 * press back, and read the intents the screen starts from the shadow activity. Where a test needs
 * a Wi-Fi SSID or a storage state, it plants it before the activity is built so that startup sees
 * it.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renberio.camtechfpv.actOther.ActEmail;
import com.renberio.camtechfpv.actOther.ActVideoHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsThroughTheApplicationWithItsFiveButtonsAndWifiBox() {
        // setup() runs create, start, resume and the first layout. Robolectric creates the
        // manifest's Application before the activity, which is why the application checks can
        // follow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof lxApplication);
        assertEquals(5, lxApplication.soundIds.size());
        assertTrue(Fresco.hasBeenInitialized());
        View[] buttons = {activity.videoBtn, activity.explainBtn, activity.startBtn, activity.mailBtn, activity.setupBtn};
        for (View button : buttons) {
            // getParent() returns only the immediate parent, so each button must sit directly in
            // actMainView and not in a nested layout.
            assertSame(activity.actMainView, button.getParent());
        }
        assertSame(activity.wifiView, activity.wifiBtn.getParent());
    }

    @Test
    public void wifiNameIsShownAndATapOpensTheWifiSettings() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FPV_CAM");
        // The connection info is planted before the activity exists, so anything reading the SSID
        // at startup gets FPV_CAM.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The text may be filled in after setup() returns. The loop sleeps and drains the main
        // looper up to 100 times (about 2 s) and stops as soon as any text appears.
        for (int i = 0; i < 100 && activity.wifiBtn.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("FPV_CAM", activity.wifiBtn.getText().toString());
        activity.wifiBtn.performClick();
        // The Wi-Fi settings screen is identified by its intent action, not by a component.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] cases = {{activity.explainBtn, HelpActivity.class}, {activity.mailBtn, ActEmail.class},
                {activity.setupBtn, SetActivity.class}, {activity.startBtn, NewControlActivity.class},
                {activity.videoBtn, ActVideoHelp.class}};
        for (Object[] c : cases) {
            ((View) c[0]).performClick();
            // Each call removes the intent from the shadow's queue, so every round sees only its
            // own click. A click that started nothing would give null and fail on getComponent().
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        // The Robolectric clock is not advanced between the two calls, so this press lands inside
        // the two-second window.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsWithoutExternalStorage() {
        // MEDIA_UNKNOWN leaves startup without external storage. The test requires only that the
        // layout still gets built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity.actMainView, activity.startBtn.getParent());
    }
}
