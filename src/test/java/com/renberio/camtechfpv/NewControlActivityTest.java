/*
 * Robolectric tests of the flight screen, reached the way a user reaches it. @Before sets the
 * fpv.device properties, adds an accelerometer and clicks MainActivity's start button. It then
 * waits for SdkManager to open, builds NewControlActivity from the captured intent and waits for
 * the first picture bitmap. Tests press the fld panel's buttons and touch its sliders; most check
 * the result with sent(), which searches the hex lines in the frames file. @After destroys both
 * activities and clears the properties.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;
import com.renberio.camtechfpv.myview.lgTouchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.CloudApi;
import unnamed.FileUtils;
import unnamed.PrefHelper;
import unnamed.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class NewControlActivityTest {
    /**
     * Temporary file whose path goes into fpv.device.frames; sent() reads it as one hex frame per
     * line.
     */
    File frames;
    ActivityController<MainActivity> main;
    ActivityController<NewControlActivity> flight;
    NewControlActivity activity;
    lxFldCtrlView panel;

    @Before
    public void startFromMainActivity() throws Exception {
        frames = File.createTempFile("frames", ".txt");
        // These are set before any activity is built, so they are in place whenever the app reads
        // them.
        System.setProperty("fpv.device", "camera");
        System.setProperty("fpv.device.frames", frames.getPath());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an added sensor, getDefaultSensor() in the tilt test would return null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().startBtn.performClick();
        Intent start = shadowOf(main.get()).getNextStartedActivity();
        waitFor(() -> SdkManager.getInstance().isOpen());
        flight = Robolectric.buildActivity(NewControlActivity.class, start).setup();
        activity = flight.get();
        panel = (lxFldCtrlView) activity.ctrlView.viewMap.get(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        waitFor(() -> activity.glView.getFrameBitmap() != null);
    }

    @After
    public void closeTheLink() {
        flight.pause().stop().destroy();
        main.pause().stop().destroy();
        System.clearProperty("fpv.device");
        System.clearProperty("fpv.device.frames");
    }

    /**
     * Each of up to 200 rounds advances the main looper clock by 20 ms and sleeps 20 ms of real
     * time for background threads. The final assertion fails the test if the condition never
     * holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // a frame that starts with prefix and has the given bits set in its flag byte
    boolean sent(String prefix, int flags) {
        // A read or parse error ends the whole search with false, so waitFor just polls again. One
        // such error is a line that matches the prefix but is shorter than 12 characters.
        try {
            // Characters 10 and 11 of a line are the flag byte in hex. For example,
            // sent("6680818080", 0x04) accepts a line whose flag byte is 84, since 0x84 & 0x04 ==
            // 0x04.
            return Files.readAllLines(frames.toPath()).stream().anyMatch(l -> l.startsWith(prefix)
                    && (Integer.parseInt(l.substring(10, 12), 16) & flags) == flags);
        } catch (Exception e) {
            return false;
        }
    }

    boolean sent(String prefix) {
        // With flags 0 the mask test always passes, so only the prefix counts.
        return sent(prefix, 0);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, and the event goes straight to the view, skipping
        // its parents' hit testing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void sticksSpeedAndFlipMakeTheControlFrames() throws Exception {
        // motors off: the idle frame
        waitFor(() -> sent("6680808080404099"));
        panel.onoffBtn.performClick();
        // path flight: a path drawn to the right steers right, 0.5 + 0.4 at speed 30 %
        panel.pathBtn.performClick();
        touch(panel.pathView, MotionEvent.ACTION_DOWN, 10, 50);
        touch(panel.pathView, MotionEvent.ACTION_MOVE, 300, 50);
        touch(panel.pathView, MotionEvent.ACTION_UP, 300, 50);
        waitFor(() -> sent("669e808080"));
        panel.pathBtn.performClick();
        // x at viewWidth and y at half the height is the slider's right edge at its vertical
        // middle.
        touch(panel.eaSlider, MotionEvent.ACTION_DOWN, panel.eaSlider.viewWidth, panel.eaSlider.viewHeight / 2);
        // full right at speed 30 %: aileron 0.65
        waitFor(() -> sent("66a6808080"));
        panel.speedBtn.performClick();
        waitFor(() -> sent("66cc808080"));
        panel.rollBtn.performClick();
        // A MOVE with no new DOWN continues the press begun above.
        touch(panel.eaSlider, MotionEvent.ACTION_MOVE, panel.eaSlider.viewWidth, panel.eaSlider.viewHeight / 2);
        // 3D flip to the right: flip flag and full aileron
        waitFor(() -> sent("66ff80808048"));
        panel.headlessBtn.performClick();
        // A twelve-character prefix pins the flag byte exactly: 50 here against 48 in the flip
        // frame.
        waitFor(() -> sent("66cc80808050"));
        // flight time for the Me page
        assertTrue(CloudApi.userInfo.flyStats.getFlyTimeMs() > 0);
    }

    @Test
    public void trimsAndTheUpStopAndCalibrateButtonsSetTheirBits() throws Exception {
        panel.onoffBtn.performClick();
        // a tap on the right half of the elevator trim: one step up, pitch 0x81
        touch(panel.elevSlider, MotionEvent.ACTION_DOWN, panel.elevSlider.viewWidth - 1, 0);
        waitFor(() -> sent("6680818080"));
        panel.upDownBtn.performClick();
        // sent() scans every line written so far. This check and the next each need only some
        // frame with their bit, not one frame with both bits.
        waitFor(() -> sent("6680818080", 0x01));
        panel.stopBtn.performClick();
        waitFor(() -> sent("6680818080", 0x04));
        // calibrating also sets the trims back to the centre
        panel.gyoCheckBtn.performClick();
        waitFor(() -> sent("6680808080", 0x80));
    }

    @Test
    public void photoAndRecordingLandInTheirFolders() throws Exception {
        panel.photoBtn.performClick();
        // listFiles() returns null for a missing folder, so that case fails here with an exception
        // rather than a wrong count.
        File[] photos = new File(FileUtils.getRecFolder(activity, "TRB FPV PIC")).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        assertEquals(activity.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(R.raw.takephoto));

        panel.recordBtn.performClick();
        assertTrue(panel.getRecordBtnState());
        // The .pic file next to recordPath must already have content right after the click.
        assertTrue(new File(activity.recordPath + ".pic").length() > 0);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(R.raw.recode_start));

        panel.filesBtn.performClick();
        assertEquals(FilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        panel.backBtn.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tiltMirrorVrAndZoomChangeTheView() throws Exception {
        panel.onoffBtn.performClick();
        panel.gyoBtn.performClick();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // One reading, x 3 and y 0 with z 9.8 m/s², is delivered three times before the slider is
        // read.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{3f, 0f, 9.8f}).build();
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        assertEquals(0.2f, panel.eaSlider.getPercentY(), 0.001f);

        panel.mirrorBtn.performClick();
        assertNotEquals(0, activity.glView.mirror);
        // Passing false as the default to get() means only a stored true passes.
        assertTrue((Boolean) PrefHelper.get(activity, "UserDataMirrorFldMc", false));

        assertFalse(activity.glView.vrEnabled);
        panel.vr3dBtn.performClick();
        assertTrue(activity.glView.vrEnabled);

        // An x of twice the track length puts the finger past the track's end; the expected scale
        // is then 5.9.
        touch(panel.sclSlider, MotionEvent.ACTION_MOVE, panel.sclSlider.trackLength * 2, 0);
        assertEquals(5.9f, activity.glView.getScale(), 0.001f);
    }

    @Test
    public void touchesOnThePictureWithoutGlDoNotCrash() throws Exception {
        // Robolectric has no EGL, as a phone whose GL setup fails: a tap and a drag on the picture
        touch(activity.glView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity.glView, MotionEvent.ACTION_MOVE, 300, 100);
        touch(activity.glView, MotionEvent.ACTION_UP, 300, 100);
        // Exceptions from tasks the touches posted surface when the looper is drained, so this
        // idle is part of the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dragControlFollowsTheFingerInARangeOffZero() {
        // A standalone control, outside the panel, with range 10 to 20 and value 15, so the
        // mapping is tested away from zero.
        lgTouchView drag = new lgTouchView(activity, null);
        drag.minValue = 10;
        drag.maxValue = 20;
        drag.currentValue = 15;
        drag.setLayoutParams(new FrameLayout.LayoutParams(200, 50));
        touch(drag, MotionEvent.ACTION_DOWN, 100, 10);
        touch(drag, MotionEvent.ACTION_MOVE, 120, 10);
        // The expected 16 fits 15 plus the 20 px move as a share of the 200 px width (0.1) times
        // the span of 10.
        assertEquals(16f, drag.currentValue, 0.001f);
    }
}
