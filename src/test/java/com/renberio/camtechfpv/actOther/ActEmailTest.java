package com.renberio.camtechfpv.actOther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renberio.camtechfpv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActEmailTest {
    /** Opens the screen the way the flight home's button does. */
    private static Intent fromMainActivity(boolean mail) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        (mail ? main.mailBtn : main.videoBtn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void arrowsSwitchThePictureAndBackCloses() {
        ActEmail act = Robolectric.buildActivity(ActEmail.class, fromMainActivity(true)).setup().get();
        assertTrue(act.leftIcon.getLayoutParams().width > 0);
        assertEquals(View.VISIBLE, act.leftIcon.getVisibility());
        assertEquals(View.GONE, act.rightIcon.getVisibility());
        act.leftBtn.performClick();
        assertEquals(View.GONE, act.leftIcon.getVisibility());
        assertEquals(View.VISIBLE, act.rightIcon.getVisibility());
        assertEquals(View.VISIBLE, act.rightBtn.getVisibility());
        act.rightBtn.performClick();
        assertEquals(View.VISIBLE, act.leftIcon.getVisibility());
        assertFalse(act.isFinishing());
        act.returnBtn.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void videoHelpLaysOutItsTwoButtonsAndBackCloses() {
        ActVideoHelp act = Robolectric.buildActivity(ActVideoHelp.class, fromMainActivity(false)).setup().get();
        View left = act.leftButton, right = act.rightButton;
        assertTrue(left.getLayoutParams().height > 0);
        assertEquals(left.getLayoutParams().width, right.getLayoutParams().width);
        assertTrue(((android.widget.FrameLayout.LayoutParams) left.getLayoutParams()).leftMargin
                < ((android.widget.FrameLayout.LayoutParams) right.getLayoutParams()).leftMargin);
        act.backImg.performClick();
        assertTrue(act.isFinishing());
    }
}
