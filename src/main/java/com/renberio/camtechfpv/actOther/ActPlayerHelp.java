/*
 * Plays one help video from a raw resource: onCreate lays out a black full-screen ImageView and a
 * return button, copies the resource to a cache file and starts lgAVPlayer on that path with this
 * activity as its interface. The player then calls back with stream data, decoded here into
 * Bitmaps set on the ImageView, and with state changes, where Error shows a failure toast.
 * onDestroy stops and releases the player before the activity's own teardown.
 */
package com.renberio.camtechfpv.actOther;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briviLio.lgAVPlayer;
import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AndroidUtils;

/**
 * Plays the help video given as a raw resource id under "PlayRidKey" through lgAVPlayer, showing
 * each frame full screen, with a return button.
 */
public class ActPlayerHelp extends ActBasic implements lgAVPlayer.AVPlayerInterface {
    public final static String TAG = "ActPlayerHelp";
    public final static String PLAY_RID_KEY = "PlayRidKey";

    public FrameLayout mainLayout = null;
    public ImageView videoView = null;
    public lxImg backImg = null;
    public lgAVPlayer player = null;

    /**
     * The player reads a file, so the raw resource is copied into the cache folder first. Returns
     * null when the copy fails.
     */
    public String copyRawToCache(int rid) {
        // The file name includes the resource id, so each video has its own cache file and copying
        // the same video again overwrites it.
        File file = new File(getCacheDir(), "help_" + rid);
        try (InputStream in = getResources().openRawResource(rid); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the resource.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Reached only after the whole resource is written; both streams are closed by
            // try-with-resources.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        mainLayout = (FrameLayout) findViewById(R.id.act_main_view);
        mainLayout.setBackgroundColor(0xFF000000);

        videoView = new ImageView(this);
        videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(videoView);
        // The view covers the screen, and FIT_CENTER keeps the frame's aspect, leaving the black
        // background around it.
        AndroidUtils.setFrameLayoutMargins(0, 0, getScreenWidth(), getScreenHeight(), videoView);

        backImg = new lxImg(this);
        mainLayout.addView(backImg);
        backImg.setStateImages(false, R.mipmap.return_btn_nor, R.mipmap.return_btn_sel);
        // Worked example: on a screen 1080 px high the return button is a 118.8 px square in the
        // top-left corner.
        float backImgH = getScreenHeight() * 0.110f;
        AndroidUtils.setFrameLayoutMargins(0, 0, backImgH, backImgH, backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        player = new lgAVPlayer(this);
        // The interface is set before StartPlay so no callback from the start of playback is
        // missed.
        player.Interface = this;
        // A failed copy or start is reported as the Error state.
        player.StartPlay(copyRawToCache(getIntent().getIntExtra(PLAY_RID_KEY, 0)));
    }

    @Override
    public void onDestroy() {
        // Playback is stopped before the player's resources are released.
        player.StopPlay();
        player.lgAvRelease();
        super.onDestroy();
    }

    @Override
    public void lgAVPlayerStreamCallback(lgAVPlayer pl, long lgPlayerWb1, byte[] addressArr, int lxStream, int aWidth, int aHeight) {
        // The help videos are JPEG streams (stream 0).
        Bitmap bmp = lxStream == 0 ? BitmapFactory.decodeByteArray(addressArr, 0, addressArr.length) : null;
        // decodeByteArray returns null for data it cannot decode, so such a frame leaves the
        // previous picture on screen.
        if (bmp != null) videoView.setImageBitmap(bmp);
    }

    @Override
    public void lgAVPlayerSateCallback(lgAVPlayer lgAVPl, lgAVPlayer.Ste lxMediaState) {
        // Other states need no action on this screen.
        if (lxMediaState == lgAVPlayer.Ste.Error) {
            AndroidUtils.showToast(this, getString(R.string.ShowMsg_Fail));
        }
    }

    /**
     * Tail data is not used by this screen.
     */
    @Override
    public void lgAVPlayerTailDataCbk(lgAVPlayer lgAVPl, byte[] yuvMat) {
    }
}
