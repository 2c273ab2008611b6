package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsThroughTheApplicationWithItsFiveButtonsAndWifiBox() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof lxApplication);
        assertEquals(5, lxApplication.soundIds.size());
        assertTrue(Fresco.hasBeenInitialized());
        View[] buttons = {activity.videoBtn, activity.explainBtn, activity.startBtn, activity.mailBtn, activity.setupBtn};
        for (View button : buttons) {
            assertSame(activity.actMainView, button.getParent());
        }
        assertSame(activity.wifiView, activity.wifiBtn.getParent());
        activity.wifiBtn.performClick();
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
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
