/*
 * Robolectric tests of the flight screen's extras: the MV panel's filter, content mode, split
 * grid, ripple and music track, hand-sign detection, voice control and follow-me. Each test names
 * the device that answers through the fpv.device property, then opens NewControlActivity with the
 * intent the home screen's start button fires. Frames and detections arrive on background threads,
 * so waitFor polls with real sleeps while advancing the main looper, and the tests read the
 * screen's fields directly. closeTheLink destroys both screens and clears every fpv.* property, so
 * none carries over into the next test.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.briviLio.lxEglView;
import com.ixviVan.lxGesture;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLSurface;

import unnamed.EglCore;

/**
 * The flight screen's extras: MV panel, hand signs, voice control, follow-me.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightExtrasTest {
    /**
     * Set by start and torn down by closeTheLink. The link stays open until both screens are
     * destroyed.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<NewControlActivity> flight;
    private NewControlActivity act;

    @After
    public void closeTheLink() {
        // One test destroys the flight screen itself, so it is destroyed here only when still
        // alive. The home screen is always destroyed.
        if (!act.isDestroyed()) flight.pause().stop().destroy();
        main.pause().stop().destroy();
        System.clearProperty("fpv.phrase");
        System.clearProperty("fpv.device");
        System.clearProperty("fpv.uav.target");
    }

    // The flight screen as the home screen's start button opens it, with the given device answering.
    private lxFldCtrlView start(String device) {
        // Set before either screen is built, so their setup already sees the chosen device.
        System.setProperty("fpv.device", device);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().startBtn.performClick();
        // The intent the start button fired is replayed, so the flight screen gets the same extras
        // as in the app.
        flight = Robolectric.buildActivity(NewControlActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        act = flight.get();
        // The flight panel is stored in ctrlView's viewMap under elxCtrlViewTypeFld. The cast
        // fails if another view sits there.
        return (lxFldCtrlView) act.ctrlView.viewMap.get(lxCtrlView.ViewType.elxCtrlViewTypeFld);
    }

    /**
     * At most 400 rounds of 25 ms sleep plus 25 ms of looper time, about 10 s. The final assert
     * fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A down and an up at the same point 50 ms apart. Idling the looper afterwards runs any click
     * work the view posted.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mvPanelSetsFilterModeSplitAndRipple() throws Exception {
        lxFldCtrlView panel = start("camera");
        // the camera's raw frames show a grey picture
        waitFor(() -> act.glView.yuvFrame != null);
        int plain = act.glView.getFrameBitmap().getPixel(0, 0);
        // Equal red and blue in the first pixel is taken as the grey of the raw frames.
        assertEquals(Color.red(plain), Color.blue(plain));
        panel.mvBtn.performClick();
        lxMvView mv = act.mvView;
        mv.filterButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the filter list is tapped 2 px inside its left edge, at y = 2, so the list's
        // own touch handling picks the row.
        View row = mv.filterList.getChildAt(1);
        tap(mv.filterList, row.getLeft() + 2, 2);
        assertTrue(mv.lookupFilter.getIsUse());
        assertEquals(View.VISIBLE, mv.slider.getVisibility());

        // the next raw frames are shown, and photographed, through the foggy night table: bluish
        waitFor(() -> act.glView.lastBitmap != null);
        int shown = act.glView.getFrameBitmap().getPixel(0, 0);
        assertTrue(Color.blue(shown) > Color.red(shown));

        mv.modeButton.performClick();
        // One press of the mode button leaves the view in AspectFit, compared by ordinal.
        assertEquals(lxEglView.ContentMode.AspectFit.ordinal(), act.glView.displayMode);

        mv.splitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In split mode the list offers layouts. Row 3 gives a grid of 2 columns and 2 rows.
        tap(mv.filterList, mv.filterList.getChildAt(3).getLeft() + 2, 2);
        assertEquals(2, act.glView.splitCols);
        assertEquals(2, act.glView.splitRows);

        // the ripple moves on with the screen's render loop
        mv.waterRippleButton.performClick();
        // The phase grows only while the render loop runs, so a positive value shows the ripple is
        // being driven.
        waitFor(() -> mv.waterRippleFilter.phase > 0);
    }

    @Test
    public void musicChosenFromTheListGoesIntoTheRecording() throws Exception {
        lxFldCtrlView panel = start("camera");
        panel.mvBtn.performClick();
        lxMvView mv = act.mvView;
        File music = new File(act.getExternalFilesDir("music"), "听说.m4v");
        // The music file shows up in the app's music folder after the panel opens. waitFor blocks
        // until it is there.
        waitFor(music::isFile);
        // Robolectric's player needs media info for the path: a 500 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        // One AAC track, 8000 Hz mono, with 4000 bytes of sample data, so the recorder's extractor
        // finds an audio track to mux.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getAbsolutePath()), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1), new byte[4000]);

        mv.musicButton.performClick();
        // The list is child 0 of child 1 of the popup's content view. These indices follow the
        // popup's layout.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) mv.musicPopup.getContentView()).getChildAt(1)).getChildAt(0);
        // Position 5 is expected to hold the music file waited for above.
        list.performItemClick(null, 5, 0);
        assertEquals(music.getAbsolutePath(), mv.musicPath);
        assertTrue(mv.musicButton.getSel());
        assertTrue(mv.musicPlayer.player.isPlaying());

        // Robolectric has no EGL: a core in its place that gives no surface, the view ready as surfaceCreated leaves it
        act.glView.eglCore = new EglCore() {
            @Override
            public EGLSurface createWindowSurface(Object surface) {
                return null;
            }
        };
        act.glView.surfaceReady = true;
        waitFor(act.device::isOpen);
        panel.recordBtn.performClick();
        // the MP4's muxer starts with the video track and the music's
        waitFor(() -> act.glView.getRecState() == 2);
        // The video track takes index 0 in the muxer, so the music is expected at index 1.
        assertEquals(1, act.glView.recorder.musicTrackIndex);
    }

    @Test
    public void handSignsAreActedOnOnlyBehindTheLicenceCheck() throws Exception {
        lxFldCtrlView panel = start("uav");
        panel.moreBtn.performClick();
        panel.gestureBtn.performClick();
        File photos = new File(act.getExternalFilesDir(null), "TRB FPV PIC");
        // More than three snapshots with no photo saved shows frames are examined while nothing is
        // acted on.
        waitFor(() -> act.snapshotCount > 3);
        assertTrue(photos.list() == null || photos.list().length == 0);
        // behind the check: the detector reports a "yes" sign, as the library would
        act.gestureDetector = new lxGesture(act) {
            @Override
            public List<lxBox> Detect(int[] pixels, int width, int height, boolean rgbOrder) {
                // Returns one box covering the middle third of the frame for every frame.
                return Collections.singletonList(new lxBox(width / 3f, height / 3f, width / 3f, height / 3f, 0.95f, 3));
            }
        };
        // A photo appearing shows that detections from the replaced detector now lead to action.
        waitFor(() -> photos.list() != null && photos.list().length > 0);
    }

    @Test
    public void spokenPhraseMovesStick() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Set before the screen opens, so the recogniser hears "forward".
        System.setProperty("fpv.phrase", "forward");
        lxFldCtrlView panel = start("camera");
        panel.onoffBtn.performClick();
        panel.moreBtn.performClick();
        panel.spkerBtn.performClick();
        // Exact float comparison. The phrase must set the elevator to 0.75.
        waitFor(() -> act.controlData.elevator == 0.75f);
        assertTrue(panel.spkerBtn.getSel());
    }

    @Test
    public void tapInFollowModeTimesOutWithoutATarget() throws Exception {
        lxFldCtrlView panel = start("none");
        // no button of the WiFi camera's panel raises the follow toggle
        act.onFollowToggle(panel, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap at (10, 10) in follow mode puts the state at 1. With device "none" no target
        // arrives, so it falls back to 0 with the lossFollowTimeOut toast.
        tap(act.trackRectView, 10, 10);
        assertEquals(1, act.followState);
        waitFor(() -> act.followState == 0);
        assertEquals(act.getString(R.string.lossFollowTimeOut), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uavFollowsTappedTargetUntilStopped() throws Exception {
        // With "lost" the first tap finds no target, ending with the lossFollowing toast and state
        // 0.
        System.setProperty("fpv.uav.target", "lost");
        lxFldCtrlView panel = start("uav");
        waitFor(() -> act.device.isOpen() && act.device.isUavSdk());
        // no button of the flight panel raises the follow toggle
        act.onFollowToggle(panel, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap point is 30% across and halfway down. The found target's rectangle must be
        // centred on x within 1 px.
        float x = act.trackRectView.getWidth() * 0.3f, y = act.trackRectView.getHeight() * 0.5f;
        tap(act.trackRectView, x, y);
        waitFor(() -> act.getString(R.string.lossFollowing).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, act.followState);

        System.setProperty("fpv.uav.target", "found");
        tap(act.trackRectView, x, y);
        waitFor(() -> act.following && act.trackRectView.rectRight > act.trackRectView.rectLeft);
        assertEquals(2, act.followState);
        assertEquals(x, (act.trackRectView.rectLeft + act.trackRectView.rectRight) / 2, 1f);

        act.onFollowToggle(panel, false);
        assertEquals(0, act.followState);
        // The first wait lets pending follow events drain before the baseline. An unchanged time
        // after the second wait shows no further events are sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        long last = act.lastFollowEventTime;
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, act.lastFollowEventTime);
    }

    @Test
    public void failedGestureSnapshotLetsDetectionGoOn() throws Exception {
        lxFldCtrlView panel = start("none");
        panel.moreBtn.performClick();
        panel.gestureBtn.performClick();
        // as onFrame asks for a detection snapshot, here while the view has no picture
        act.gestureDetecting = false;
        assertEquals(-1, act.glView.snapshot(480, 270, 1, null, act));
        waitFor(() -> act.gestureDetecting);
    }

    @Test
    public void voiceSetupEndingAfterTheScreenIsLeftDoesNotListen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        lxFldCtrlView panel = start("camera");
        panel.onoffBtn.performClick();
        panel.moreBtn.performClick();
        panel.spkerBtn.performClick();
        // the screen is left while the recogniser is still being set up
        flight.pause().stop().destroy();
        waitFor(() -> act.speechRecognizer != null);
        // The phrase is set only once the recogniser exists. The check below expects it still to
        // be there after half a second of looper time.
        System.setProperty("fpv.phrase", "forward");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("forward", System.getProperty("fpv.phrase"));
    }
}
