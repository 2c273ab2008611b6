/*
 * Robolectric tests of the help video path. openHelpVideo() clicks MainActivity's video button,
 * builds ActVideoHelp from the resulting intent and taps its right button. It checks that the next
 * intent names R.raw.videohelp2, then builds ActPlayerHelp from it. One test checks the failure
 * outcome. The other calls the player's private stream callback by reflection with an 8×6 JPEG and
 * checks the image view.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.briviLio.lgAVPlayer;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.actOther.ActPlayerHelp;
import com.renberio.camtechfpv.actOther.ActVideoHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/** MainActivity's video button, a help video button, then the player behind the LXLIB_SIGKEY check. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHelpTest {
    static void tap(android.view.View v) {
        // Down and up share one timestamp at (1, 1). They are sent as raw touch events, so they
        // reach the view's touch handling, which performClick() bypasses.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static ActPlayerHelp openHelpVideo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.videoBtn.performClick();
        ActVideoHelp help = Robolectric.buildActivity(ActVideoHelp.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(help.rightButton);
        Intent started = shadowOf(help).getNextStartedActivity();
        // The default 0 in getIntExtra means a missing PlayRidKey extra fails this check.
        assertEquals(R.raw.videohelp2, started.getIntExtra("PlayRidKey", 0));
        return Robolectric.buildActivity(ActPlayerHelp.class, started).setup().get();
    }

    @Test
    public void withoutALicenceKeyTheHelpVideoEndsInError() {
        ActPlayerHelp player = openHelpVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(0, player.player.getLgPl());
        assertEquals(player.getString(R.string.ShowMsg_Fail), ShadowToast.getTextOfLatestToast());
        assertNull(player.videoView.getDrawable());
    }

    // Behind the check: a JPEG frame as the library hands it to lgAVPlayer is shown by the screen.
    @Test
    public void aFrameFromThePlayerIsShown() throws Exception {
        ActPlayerHelp player = openHelpVideo();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The callback is private, so it is looked up by its exact parameter types and made
        // accessible.
        Method stream = lgAVPlayer.class.getDeclaredMethod("lgCallbacAVPlayerStream", long.class, byte[].class, int.class, int.class, int.class);
        stream.setAccessible(true);
        // The 8 and 6 match the encoded bitmap, so the intrinsic width checked below can only come
        // from this frame.
        stream.invoke(player.player, 1L, jpeg.toByteArray(), 0, 8, 6);
        // The main looper is drained first, so any work the callback posted to the main thread has
        // run before the check.
        ShadowLooper.idleMainLooper();
        assertNotNull(player.videoView.getDrawable());
        assertEquals(8, player.videoView.getDrawable().getIntrinsicWidth());
    }
}
