/*
 * Album screen that shows how many photos and recordings are stored and opens the list activity
 * for either kind. onCreate sizes two large buttons and their count labels from the screen's short
 * and long sides. onResume recounts both folders every time the page returns to the foreground.
 * Counting recordings also creates missing video thumbnails and deletes stray files, so each
 * recount also tidies the folder.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.trbfpv.R;

import java.io.File;

import unnamed.AndroidUtils;
import unnamed.FileUtils;

/**
 * 相册页面类，显示照片及录像文件个数，并进入照片或录像列表
 */
public class FilesActivity extends Activity {

    /**
     * Boolean extra read by MyScanActivity: true asks for the photo list, false for the recording
     * list.
     */
    public static final String EXTRA_PHOTO_NAME = "PHOTONAME";

    public ImageView backButton;
    public ImageView photoButton;
    public ImageView recordButton;
    public TextView photoCountView;
    public TextView recordCountView;

    /**
     * Creates the folder first so that listFiles sees a directory, and counts only non-empty jpg,
     * jpeg or png files. Any exception, including a null listing, is printed, and the count
     * reached so far is returned.
     */
    public long countPhotos() {
        long n = 0;
        try {
            String folder = FileUtils.getRecFolder(this, "TRB FPV PIC");
            FileUtils.createDir(folder);
            File[] files = new File(folder).listFiles();
            for (File file : files) {
                if (file.isFile() && file.length() > 0 && AndroidUtils.hasExtension(file.getName(), "jpg", "jpeg", "png")) {
                    n++;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Example: a non-empty "a.mp4" is counted and gets "a.mp4.pic" saved if that file is absent.
     * "a.mp4.pic" and image files are kept. A zero-byte "b.mp4" or a "c.txt" fails both checks and
     * is deleted, and so does a subfolder whose name lacks those extensions.
     */
    public long countRecordings() {
        long n = 0;
        try {
            String folder = FileUtils.getRecFolder(this, "TRB FPV REC");
            FileUtils.createDir(folder);
            File[] files = new File(folder).listFiles();
            for (File file : files) {
                if (file.isFile() && file.length() > 0 && AndroidUtils.hasExtension(file.getName(), "mov",  "mp4", "avi")) {
                    n++;

                    String path = file.getAbsolutePath();
                    if (!FileUtils.fileExists(path + ".pic")) {
                        FileUtils.saveVideoThumbnail(path);
                    }
                } else if (AndroidUtils.hasExtension(file.getName(), "jpg", "png", "jpeg", "pic")) {
                    //图片文件
                } else {
                    file.delete();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    public final void openScanner(boolean isPhotoList) {
        Intent intent = new Intent(this, MyScanActivity.class);
        intent.putExtra(EXTRA_PHOTO_NAME, isPhotoList);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dispatches by view id. The photo and record buttons open the same list activity with
     * opposite flags.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.files_back_btn:
                finish();
                break;
            case R.id.files_poto:
                openScanner(true);
                break;
            case R.id.files_record:
                openScanner(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 进入相册时屏幕常亮
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_files);
        photoCountView = (TextView)findViewById(R.id.poto_file_count);
        recordCountView = (TextView)findViewById(R.id.record_file_count);
        photoButton = (ImageView)findViewById(R.id.files_poto);
        recordButton = (ImageView)findViewById(R.id.files_record);
        backButton = (ImageView)findViewById(R.id.files_back_btn);

        // 使用屏幕的短边为基础长度参考
        float nWidth = lxApplication.minScreenSize;

        float nBackImgWidth = nWidth * 0.12f;
        float nBackImgMargin = nBackImgWidth * 0.3f;
        AndroidUtils.setFrameLayoutMargins(nBackImgMargin, nBackImgMargin, nBackImgWidth, nBackImgWidth, backButton);

        // Example with a short side of 1000 and a long side of 2000: the buttons are 400 square
        // and the gap is 80. The photo button sits at x 520 and the record button at x 1080, both
        // at y 300, mirrored about the centre line.
        float nImgWidth = nWidth * 0.4f;
        float nImgHeight = nImgWidth;

        float nTwoCountHeight = nImgHeight * 0.14f;

        float nLeftTwoCountX = lxApplication.maxScreenSize / 2 - nImgWidth;
        float nTwoCountImgSpace = nImgWidth / 5;
        float nRightTwoCountX = lxApplication.maxScreenSize / 2 + nTwoCountImgSpace;

        float nImageY = (lxApplication.minScreenSize - nImgHeight) / 2;


        AndroidUtils.setFrameLayoutMargins(lxApplication.maxScreenSize / 2 - nImgWidth - nTwoCountImgSpace, nImageY, nImgWidth, nImgHeight, photoButton);
        AndroidUtils.setFrameLayoutMargins(lxApplication.maxScreenSize / 2 + nTwoCountImgSpace, nImageY, nImgWidth, nImgHeight, recordButton);

        // The labels sit 65% of the way down the buttons and are 14% of their height. In the
        // example this gives y 560, height 56 and text size 39.2 px. The photo label's x works out
        // to 600 - 80 = 520, which lines it up with its button.
        float nTwoCountY = nImageY + nImgHeight * 0.65f;


        // 显示两个图像底部的照片和录像文件个数
        AndroidUtils.setFrameLayoutMargins(nLeftTwoCountX - nTwoCountImgSpace, nTwoCountY, nImgWidth, nTwoCountHeight, photoCountView);
        AndroidUtils.setFrameLayoutMargins(nRightTwoCountX, nTwoCountY, nImgWidth, nTwoCountHeight, recordCountView);
        photoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTwoCountHeight * 0.7f);
        recordCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTwoCountHeight * 0.7f);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** 每次恢复页面时重新统计文件个数 */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on the UI thread, and countRecordings may write thumbnails and delete files each
        // time the page resumes.
        photoCountView.setText(countPhotos() + "");
        recordCountView.setText(countRecordings() + "");
    }

}
