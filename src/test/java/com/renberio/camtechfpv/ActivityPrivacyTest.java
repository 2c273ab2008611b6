/*
 * Checks that ActivityPrivacy loads the asset page named by R.string.PrivacyHttp into its WebView,
 * that this asset is packaged and readable, that the WebView has a positive height, and that the
 * top bar's left button finishes the screen.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lcfld.trbfpv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrivacyTest {
    @Test
    public void showsItsPageFromTheAssetsAndTheTopBackButtonCloses() throws Exception {
        ActivityPrivacy act = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        String page = act.getString(R.string.PrivacyHttp);
        assertEquals("file:///android_asset/" + page, shadowOf(act.m_WebView).getLastLoadedUrl());
        // Opening the asset fails if the page is not packaged. read() > 0 needs a non-empty file
        // whose first byte is not zero.
        try (InputStream in = act.getAssets().open(page)) {
            assertTrue(in.read() > 0);
        }
        assertTrue(act.m_WebView.getLayoutParams().height > 0);
        act.m_TopView.getLeftButton().performClick();
        assertTrue(act.isFinishing());
    }
}
