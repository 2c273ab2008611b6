package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video help buttons play their help video through lgAVPlayer and its native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHelpTest {
    static void tap(android.view.View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static ActPlayerHelp play(int rid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPlayerHelp.class).putExtra("PlayRidKey", rid);
        return Robolectric.buildActivity(ActPlayerHelp.class, intent).setup().get();
    }

    @Test
    public void eachButtonOpensThePlayerWithItsVideo() {
        ActVideoHelp help = Robolectric.buildActivity(ActVideoHelp.class).setup().get();
        tap(help.rightButton);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(ActPlayerHelp.class.getName(), started.getComponent().getClassName());
        assertEquals(R.raw.videohelp2, started.getIntExtra("PlayRidKey", 0));
    }

    @Test
    public void playsTheVideoFrameByFrameToItsEnd() throws Exception {
        ActPlayerHelp player = play(R.raw.videohelp1);
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertNotNull(player.videoView.getDrawable());
        assertEquals(lgAVPlayer.Ste.Stop, player.player.PlayState());
        assertEquals(player.player.GetDurTimeMs(), player.player.GetCurTimeMs());
    }

    @Test
    public void aMissingVideoReportsFailure() {
        ActPlayerHelp player = play(0);
        ShadowLooper.idleMainLooper();
        assertEquals(lgAVPlayer.Ste.Error, player.player.PlayState());
        assertEquals(player.getString(R.string.ShowMsg_Fail), ShadowToast.getTextOfLatestToast());
    }
}
