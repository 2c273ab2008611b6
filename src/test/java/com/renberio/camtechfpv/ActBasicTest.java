/*
 * Robolectric tests of the shared ActBasic behaviour, run on ActEmail through start() and on
 * ActLogin for the back-press rule. They check several things: the prompt and loading views cover
 * the whole screen and hide on their own timeouts, a refused storage permission falls back to a
 * prompt that leads to the settings, back must be pressed twice on ActLogin, and the orientation
 * sensor listener is removed when the screen is destroyed. Timeouts are reached by advancing the
 * main looper's clock by hand.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.login.ActLogin;
import com.renberio.camtechfpv.actOther.ActEmail;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxPromitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The base services every ActBasic screen gets, on the mail screen. */
@RunWith(RobolectricTestRunner.class)
public class ActBasicTest {
    /**
     * Runs ActEmail through setup, create to visible, and returns it typed as ActBasic, so the
     * tests use only the base class's members.
     */
    private ActBasic start() {
        return Robolectric.buildActivity(ActEmail.class).setup().get();
    }

    @Test
    public void promptAndLoaderCoverTheScreenShowAndTimeOut() {
        ActBasic act = start();
        lxPromitView prompt = act.getPromptView();
        lxLoadView loader = act.getLoadView();
        // The loader hangs under backgroundView and takes the full screen width and height, so it
        // covers the whole layout.
        assertSame(act.backgroundView, loader.getParent());
        assertEquals((int) act.getScreenWidth(), loader.getLayoutParams().width);
        assertEquals((int) act.getScreenHeight(), prompt.getLayoutParams().height);
        final List<Object> results = new ArrayList<>();
        // The prompt times out after 3000 ms and the loader after 5000 ms. The looper is advanced
        // in two steps to tell the two apart.
        prompt.showInfo("title", "text", "Cancel", "OK", 3000, new lxPromitView.Listener() {
            public void onShow(lxPromitView p, android.widget.TextView t) { }
            public void onResult(lxPromitView p, lxPromitView.Result r) { results.add(r); }
        });
        loader.show("wait", 5000, new lxLoadView.OnTimeoutListener() {
            public void onTimeout(lxLoadView v) { results.add(v); }
        });
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        // At 3000 ms only the prompt has expired. Its listener records Result.TimOut as the first
        // entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        // Another 2000 ms brings the total to 5000 ms, the loader's timeout, so it hides and hands
        // itself to its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, loader.getVisibility());
        // Exactly two entries, in timeout order. No button press adds a result, since none is
        // clicked.
        assertEquals(2, results.size());
        assertSame(lxPromitView.Result.TimOut, results.get(0));
        assertSame(loader, results.get(1));
    }

    @Test
    public void deniedPermissionPromptLeadsToTheSettings() {
        ActBasic act = start();
        // never asked: the system dialog is requested
        assertEquals(0, act.requestStoragePermission(true));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, act.getPromptView().getVisibility());
        // asked and refused, no rationale due: only the settings can grant it
        assertEquals(-1, act.requestStoragePermission(true));
        assertEquals(View.VISIBLE, act.getPromptView().getVisibility());
        // OK hides the prompt and starts an activity. The test checks only that some activity was
        // started.
        act.getPromptView().okButton.performClick();
        assertEquals(View.GONE, act.getPromptView().getVisibility());
        assertTrue(shadowOf(act).getNextStartedActivity() != null);
    }

    @Test
    public void backTwiceExitsTheScreensThatAskForIt() {
        // ActLogin is one of the screens that ask for a second press. The first press leaves it
        // open.
        ActBasic act = Robolectric.buildActivity(ActLogin.class).setup().get();
        act.onBackPressed();
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void orientationSensorIsReleasedWithTheScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without a registered accelerometer the screen would have no sensor to listen to, and the
        // count below would stay at 0.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The screen is built in landscape, the configuration under which exactly one listener is
        // expected.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<ActEmail> screen = Robolectric.buildActivity(ActEmail.class).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Going through pause, stop and destroy must unregister the listener, bringing the count
        // back to 0.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
