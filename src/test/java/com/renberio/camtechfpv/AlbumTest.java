/*
 * Robolectric tests of the album screens: FilesActivity with its photo and record counts,
 * MyScanActivity's grid with selection and deletion, and the ActPhoto viewer with share, file info
 * and delete. Before each test, two JPEGs go into the "TRB FPV PIC" folder and one video plus a
 * ".pic" file into "TRB FPV REC". Their timestamp names turn into titles such as 2024-01-02
 * 03:04:07. A deletion is confirmed through the dialog's negative button, then the looper is idled
 * so the posted work runs before the checks. The viewer's result reaches the grid through
 * receiveResult.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.torsavik.ActPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import unnamed.FileUtils;
import unnamed.ViewUtils;

/** The album: counts, grid, select and delete, the viewer with share, file info and delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Set by placeFiles before each test and checked after deletions to see which files are gone.
     */
    File pic1, pic2, video;

    /**
     * Writes into the folder that FileUtils.getRecFolder gives for the name. A ".jpg" name gets a
     * real 4x3 JPEG so the viewer can report its size; any other name gets a short fixed byte
     * array.
     */
    static File place(String folder, String name) throws Exception {
        File dir = new File(FileUtils.getRecFolder(RuntimeEnvironment.getApplication(), folder));
        dir.mkdirs();
        File f = new File(dir, name);
        if (name.endsWith(".jpg")) {
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", f);
        } else try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return f;
    }

    @Before
    public void placeFiles() throws Exception {
        pic1 = place("TRB FPV PIC", "20240102030405000.jpg");
        pic2 = place("TRB FPV PIC", "20240102030406000.jpg");
        video = place("TRB FPV REC", "20240102030407000.mp4");
        // A ".pic" file beside the video. The record count still comes out as 1, so it is not
        // listed as a recording.
        place("TRB FPV REC", "20240102030407000.mp4.pic");
    }

    /**
     * PHOTONAME true opens the photo list and false the recordings, the same extra FilesActivity
     * sets on its record button.
     */
    static Intent scan(boolean photos) {
        return new Intent(RuntimeEnvironment.getApplication(), MyScanActivity.class).putExtra("PHOTONAME", photos);
    }

    @Test
    public void filesShowsTheCountsAndOpensEachList() {
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // Two JPEGs give "2". The recordings give "1" even with the ".pic" file present.
        assertEquals("2", files.photoCountView.getText().toString());
        assertEquals("1", files.recordCountView.getText().toString());
        files.findViewById(R.id.files_record).performClick();
        Intent started = shadowOf(files).getNextStartedActivity();
        assertEquals(MyScanActivity.class.getName(), started.getComponent().getClassName());
        // The default here is true, so a false result means the extra was really set to false.
        assertFalse(started.getBooleanExtra("PHOTONAME", true));
        files.findViewById(R.id.files_back_btn).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-port")
    public void onAnUprightPhoneTheAlbumTurnsAndKeepsItsButtonsOnScreen() throws Exception {
        // Android turns the display to the orientation that the screen declares, then lays it out.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), FilesActivity.class), 0);
        // The landscape qualifier is applied only when the manifest declares sensorLandscape.
        // Otherwise the portrait configuration from @Config stays.
        if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        int width = files.getResources().getDisplayMetrics().widthPixels;
        for (View button : new View[]{files.photoButton, files.recordButton}) {
            android.widget.FrameLayout.LayoutParams frame = (android.widget.FrameLayout.LayoutParams) button.getLayoutParams();
            // Each button's right edge, its left margin plus its width, must lie within the
            // display width in pixels.
            assertTrue(frame.leftMargin + frame.width <= width);
        }
    }

    @Test
    public void gridShowsTimeStampDurationAndVideoFlag() {
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class, scan(false)).setup().get();
        // scan(false) lists recordings. Only the video counts; the ".pic" file is left out.
        assertEquals(1, scan.adapter.getCount());
        View cell = scan.adapter.getView(0, null, scan.fileGrid);
        // The title comes from the name 20240102030407000: digits split as year, month, day, hour,
        // minute and second give "2024-01-02 03:04:07", and the last three digits do not appear.
        assertEquals("2024-01-02 03:04:07", ((TextView) cell.findViewById(R.id.titleText)).getText().toString());
        // A video cell shows its flag and duration. The check mark stays hidden because the grid
        // is not in select mode.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.flag_image).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.timeText).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.check_image).getVisibility());
    }

    @Test
    public void selectAndDeleteWithConfirm() {
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class, scan(true)).setup().get();
        // Entering select mode and deleting with nothing chosen only shows the tip_noSelPic toast,
        // so both photos remain.
        scan.selectButton.performClick();
        scan.deleteButton.performClick();
        assertEquals(scan.getString(R.string.tip_noSelPic), ShadowToast.getTextOfLatestToast());
        assertEquals(2, scan.adapter.getCount());

        // Position 1 is selected, and pic1 is the file that disappears. The grid therefore lists
        // the newer file, pic2, first.
        scan.onItemClick(scan.fileGrid, null, 1, 0);
        scan.deleteButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button confirms the deletion. Idling the main looper lets the work posted
        // by the deletion finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, scan.adapter.getCount());
        assertFalse(pic1.exists());
        assertTrue(pic2.exists());
        // After a deletion the grid drops out of select mode.
        assertFalse(scan.adapter.isSelectMode());
    }

    @Test
    public void openingAFileAndDeletingInTheViewerRemovesItFromTheGrid() {
        MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class, scan(true)).setup().get();
        // Outside select mode, a click opens the viewer for a result instead of selecting the
        // item.
        scan.onItemClick(scan.fileGrid, null, 0, 0);
        Intent open = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ActPhoto.class.getName(), open.getComponent().getClassName());

        ActPhoto photo = Robolectric.buildActivity(ActPhoto.class, open).setup().get();
        // "1/2" because position 0 is pic2, the first of two. Its title is 03:04:06.
        assertEquals("1/2", photo.countText.getText().toString());
        assertEquals("2024-01-02 03:04:06", photo.titleText.getText().toString());
        photo.deleteBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the delete only pic1 is left, so the counter reads "1/1".
        assertEquals("1/1", photo.countText.getText().toString());
        photo.onBackPressed();
        // Back reports RESULT_OK, which the grid uses to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

        // The viewer's result intent is handed to the grid by hand, as the system would do on
        // return.
        shadowOf(scan).receiveResult(open, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        assertEquals(1, scan.adapter.getCount());
        assertFalse(pic2.exists());
    }

    @Test
    public void viewerTapTogglesTheBarSharesAndShowsFileInfo() {
        // The viewer can also be opened with an explicit path list and current item. The video is
        // second of two, hence "2/2".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActPhoto.class)
                .putExtra("eCurSelItem", video.getAbsolutePath())
                .putExtra("ePathListKey", new String[]{pic1.getAbsolutePath(), video.getAbsolutePath()});
        ActPhoto photo = Robolectric.buildActivity(ActPhoto.class, open).setup().get();
        assertEquals("2/2", photo.countText.getText().toString());

        // Each tap on the current page toggles the top bar between hidden and shown.
        View page = photo.viewPager.getChildAt(0);
        page.performClick();
        assertEquals(View.GONE, photo.topView.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, photo.topView.getVisibility());

        photo.shareBtn.performClick();
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share goes out as a chooser wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        photo.fileInfoBtn.performClick();
        assertNotNull(photo.fileInfoWindow);
        assertTrue(photo.fileInfoWindow.isShowing());
        String info = ((TextView) ((android.view.ViewGroup) photo.fileInfoWindow.getContentView()).getChildAt(0)).getText().toString();
        // For a video, the info names the file and includes the duration label.
        assertTrue(info, info.contains(video.getName()) && info.contains(photo.getString(R.string.album_file_info_videoDur)));

        // Moving to page 0 makes the info describe pic1, whose text carries the 4x3 size written
        // by place.
        photo.viewPager.setCurrentItem(0);
        photo.fileInfoBtn.performClick();
        info = ((TextView) ((android.view.ViewGroup) photo.fileInfoWindow.getContentView()).getChildAt(0)).getText().toString();
        assertTrue(info, info.contains(pic1.getName()) && info.contains("4x3"));
    }

    /**
     * Counts close-guard errors whose message mentions a Cursor. A cursor left unclosed during a
     * delete adds one.
     */
    static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(t -> String.valueOf(t.getMessage()).contains("Cursor")).count();
    }

    @Test
    public void deletingAPhotoAndAVideoLeavesNoMediaCursorOpen() {
        // A baseline is taken first because errors recorded earlier in the process are already in
        // the list.
        long before = openCursors();
        // Runs once on photos and once on recordings, deleting position 0 of each: pic2, then the
        // video.
        for (boolean photos : new boolean[]{true, false}) {
            MyScanActivity scan = Robolectric.buildActivity(MyScanActivity.class, scan(photos)).setup().get();
            scan.selectButton.performClick();
            scan.onItemClick(scan.fileGrid, null, 0, 0);
            scan.deleteButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(pic2.exists() || video.exists());
        assertEquals(before, openCursors());
    }

    @Test
    public void sharingAFileOutsideTheProviderPathsGoesThroughTheMediaStore() throws Exception {
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // A file in the app's internal files dir, for which shareFile is expected to return 0 and
        // send a uri with the MediaStore authority "media".
        File inner = new File(files.getFilesDir(), "20240102030408000.mp4");
        try (FileOutputStream out = new FileOutputStream(inner)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(0, ViewUtils.shareFile(files, inner.getAbsolutePath(), "share", 7));
        Intent send = shadowOf(files).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("media", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void anAlbumFileHasACreationTime() {
        String time = FileUtils.getCreateTime(pic1.getAbsolutePath());
        // The expected form is year/month/day, two spaces, then hour:minute.
        assertTrue(time, time != null && time.matches("\\d{4}/\\d{2}/\\d{2}  \\d{2}:\\d{2}"));
    }
}
