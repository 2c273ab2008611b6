/*
 * Runs a live video control screen that takes frames from the SdkManager device singleton, draws
 * them through an lxEglView, and sends a control frame to the device about every 50 ms from a
 * background loop started in onCreate. Each control frame is built in updateControls from
 * lxCtrlView sliders and buttons, palm or follow positions reported through onUavMessage, tilt
 * input, and voice commands from a pocketsphinx recognizer. Gesture detection runs as a chain:
 * onFrame takes a small snapshot, onSnapshotCbk hands its pixels to detectGesturesAsync on a new
 * thread, and handler message 200 re-arms the next snapshot. A confirmed gesture, a device packet
 * or a device config result can start a photo or toggle recording. onResume attaches the activity
 * as listener to the device, the tilt sensor, the rect view and the GL view. onPause detaches
 * them, stops recording and stops the stream.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lcfld.trbfpv.R;
import com.ixviVan.lxDrawView;
import com.ixviVan.lxGesture;
import com.ixviVan.lxRect;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.renberio.camtechfpv.lxCtrlView.lxBasicView;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.lxCtrlView.lxRectView;
import com.renberio.camtechfpv.myview.lx2bSlider;
import com.renberio.camtechfpv.myview.lxPromitView;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

import unnamed.AndroidUtils;
import unnamed.AppLog;
import unnamed.ControlData;
import unnamed.EventSource;
import unnamed.FileListing;
import unnamed.FileUriHelper;
import unnamed.FileUtils;
import unnamed.MediaData;
import unnamed.MediaSource;
import unnamed.PrefHelper;
import unnamed.SdkManager;
import unnamed.Telemetry;
import unnamed.AnimUtil;

/**
 * The activity is the callback target for speech recognition, GL snapshots and gestures, the side
 * menu view, the tracking rectangle, the device state, data, frame and config streams, the slider,
 * the control view and the tilt sensor. Most of these callbacks only update fields that the
 * control loop thread reads on its next tick.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class NewControlActivity extends Activity implements
        RecognitionListener,
        lxEglView.SnapshotCbk,
        lxMvView.DismissListener,
        lxEglView.GestureCbk,
        lxRectView.RectListener, EventSource.Listener, SdkManager.StateListener, SdkManager.DataListener, SdkManager.FrameListener, SdkManager.CfgListener, lx2bSlider.OnSliderChangeListener, lxCtrlView.ViewCallback, TiltSensor.TiltListener{
    public static final String TAG = "NewControlActivity";
    public static final boolean DEBUG = false;
    // Request code used by onMicToggle for the microphone permission. When
    // onRequestPermissionsResult sees this code with its first result granted, it starts the
    // speech setup.
    public final static int REQUEST_CODE_PERMISSION = 100;
    // Request code for the storage permission that startRecording and takeSnapshot ask for below
    // API 29. A grant only sets storagePermGranted; the photo or recording that asked for it is
    // not retried.
    public final static int REQUEST_CODE_STORAGE = 1;
    public final static int REQUEST_CODE_MIC = 2;
    public static Toast toast;
    // Grammar search names registered by setupSpeech and started by restartSpeech. Chinese setups
    // use ADMIN_KEY and all others use ADMIN_EN_KEY, so the two methods must choose by the same
    // chineseSpeech flag.
    public static final String ADMIN_EN_KEY="adminEn";
    public static final String ADMIN_KEY="admin";
    public double scaleFactor;
    public TextView debugText,debugTexts,testBtn,timeBtn,devBusyText;
    public lx2bSlider vlcSlider;
    public TextView settingsText;
    // Panel with four integer fields and an OK button; layoutViews stacks them in five rows, and
    // the button sends the four parsed values to device.setBounds.
    public FrameLayout qrTestView;public EditText qrQ1,qrQ2,qrTh1,qrTh2;public Button qrTestOkBtn;

    public lxCtrlView ctrlView;
    public lxMvView mvView;
    public lxEglView glView;
    public lxRectView trackRectView;
    // Tilt source whose listener is set in onResume and cleared in onPause; setOrientationLock
    // turns its listening on and off.
    public TiltSensor handFlowCtrl;
    public Timer pollTimer;
    public Timer scheduleTimer;
    public final int initialLimit = 100;
    public final int initialMax = initialLimit * 2;
    // Keeps the control loop thread from onCreate alive; onDestroy clears it so the thread ends on
    // its next 1 ms tick.
    public boolean running = false;
    public FrameLayout ctrlLayout = null;
    public lxGesture gestureDetector = null;
    public lxDrawView drawView = null;
    public String recordPath = "";
    public boolean debugMode = false;
    public lxPromitView promptView = null;
    // Shared device singleton; onResume assigns its listeners and onPause clears them, so
    // callbacks reach this activity only while it is resumed.
    public SdkManager device = SdkManager.getInstance();
    public ControlData controlData = new ControlData();
    public TextView fpsText = null;
    public Bitmap bgBitmap = null;
    public boolean audioPermGranted = false;
    public boolean storagePermGranted = false;
    // Last display rotation seen by the orientation listener, so only a change of rotation is
    // logged.
    public int lastRotation = 0;
    public OrientationEventListener orientationListener = null;
    // Timing for telemetry in the control loop: lastSendTime is the last tick that wrote a frame
    // and lastRecordTime marks the start of a stretch of sending; resetFollow sets both back to 0.
    public long lastTouchTime = 0, lastSendTime = 0, lastRecordTime = 0;
    // Allows one telemetry event per stretch of continuous sending; the loop clears it after 5000
    // ms of sending and resetFollow sets it again.
    public boolean followActive = true;
    // Formats a duration in milliseconds as two-digit minutes and seconds; minutes do not wrap
    // into hours, so 3,725,400 ms gives 3725 s, 62 minutes and 5 seconds, and returns "62:05".
    // Milliseconds are dropped from the result.
    public static String formatElapsed(long e) {
        final long msC=e%1000;
        final long sC=(e/1000)%60;
        final long mC=(e/1000)/60;final long hC=(e/1000)/60/60;
        String mc=""+mC,sc=""+sC;
        if(mC<10)mc="0"+mC;
        if(sC<10)sc="0"+sC;
        new StringBuilder().append( "h:M:s:ms = " ).append(  hC  ).append(  ":" ).append(  mC  ).append(  ":" ).append(  sC  ).append(  ":" ).append(  msC  ).append(  "   msTime:" ).append(  e  );
        return mc+":"+sc;
    }
    // Reads an EditText as an int, returning 0 for a null view, empty text or text that
    // Integer.parseInt rejects, such as "12a" or a value past the int range.
    public final int parseEditIntInst(EditText pt) {
        if(pt==null)return 0;
        String text = pt.getText().toString();
        if (TextUtils.isEmpty(text))
            return 0;
        try {
            return Integer.parseInt(text);
        } catch (Exception  nfe ) {
        }
        return 0;
    }
    // Message 200, posted by the gesture threads or after a failed snapshot, lets onFrame take the
    // next detection snapshot.
    public Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==200){
                gestureDetecting=true;
            }
        }
    };
    public final boolean fixedFlag=false;
    // Carries one frame for gesture detection as either a byte array or an int array plus a type.
    // Detection picks the Detect overload by the subclass, so a plain FrameData matches neither
    // branch and yields no boxes.
    public static class FrameData {
        public byte [] byteData=null;
        public int [] intData=null;
        /**
         * For int data, type 1 is passed to Detect as a true flag; -1 is the default for byte
         * frames.
         */
        public int type=-1;
        public FrameData(){}
        public FrameData(byte [] aData){this.byteData=aData;}
        public FrameData(int [] aData,int type){this.intData=aData;this.type=type;}
        public byte [] getBytes(){return byteData;}
        public int [] getInts(){return this.intData;}
        public int getType(){return type;}
    }
    public static class ByteFrameData extends FrameData{
        public ByteFrameData(byte [] aData){
            super(aData);
        }
    }
    public static class IntFrameData extends FrameData{

        public IntFrameData(int [] aData,int type){
            super(aData,type);
        }
    }
    public boolean testToggle = true;
    // Averages the palm ring buffer, skipping entries whose x and y are both within 0.01 of zero,
    // because resetPalmHistory fills the ring with (0,0). Example: entries (0.2,0.1), (0,0),
    // (0.4,0.3), (0,0) average to (0.3,0.2). With no usable entries it returns (0,0). A palm held
    // exactly at the frame centre is skipped in the same way as an empty slot.
    public final PointF averagePalm() {
        float sx = 0, sy = 0;
        int n = 0;
        synchronized (palmHistory) {
            for (PointF p : palmHistory) {
                if (Math.abs(p.x) < 0.01 && Math.abs(p.y) < 0.01) {
                    continue;
                }
                sx += p.x;
                sy += p.y;
                n++;
            }
        }
        if (n > 0) {
            sx /= n;
            sy /= n;
        }
        return new PointF(sx, sy);
    }
    // Returns the stored "asked" marker for a permission under the key "XXH-" plus the permission
    // name, with 0 meaning it was never requested; savePermissionAsked writes 1 before the first
    // system request.
    public final int readPermissionAsked(String aName) {
        final String Prefix = "XXH-";
        return (Integer) PrefHelper.get(this, Prefix + aName, 0);
    }
    // 隐藏键盘
    public   void hideKeyboard()
    {
        // Hides the soft keyboard via the decor view's window token; if the decor view does not
        // exist yet there is no token and nothing is done.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View rootView = this.getWindow().peekDecorView();
        if (rootView != null)
        {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
        }
    }
    // Creates a text label and adds it to parent; gravity below 0 aligns it to the start, above 0
    // to the end, and 0 centres it. The caller must size and place it, as layoutViews does for
    // fpsText and settingsText.
    public TextView createLabel(Context ctx, FrameLayout parent, String text, int textColor, int gravity) {
        TextView pt = new TextView(ctx);
        pt.setTextColor(textColor);
        pt.setText(text);
        if (gravity < 0)
            pt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        else if (gravity > 0)
            pt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        else
            pt.setGravity(Gravity.CENTER);

        parent.addView(pt);
        return pt;
    }
    public PollThread pollThread = null;
    // Background thread that wakes every 5 ms until running is cleared or it is interrupted;
    // stopPolling does both, and an interrupt during sleep ends run at once.
    public class PollThread extends Thread{
        public boolean running = true;
        public boolean enabled = true;
        public long lastStamp1 = 0;
        public long lastStamp2 = 0;
        public long lastStamp3 = 0;
        public long lastStamp4 = 0;
        public long lastStamp5 = 0;
        public long lastStamp6 = 0;
        public long lastStamp7 = 0;
        @Override
        public void run() {
            while(running) {
                try {
                    sleep(5);
                } catch (Exception e) {
                    return;
                }
                System.currentTimeMillis();
            }
        }
    }
    public int snapshotCount = 0;
    public int sendRetryCount = 30;
    public int frameCounter = 0;
    public boolean sendEnabled = true;
    // Restores the budget of 30 idle frames that updateControls sends while the motors are off; it
    // is called at creation and when the device reports state Ed.
    public final void resetSendRetry() {
        sendRetryCount = 30;
    }
    /**
     * update control data.
     */
    public final boolean updateControls() {
        if (!device.isOpen() || device.getLinkState() != 1) {
            return false;
        }

        // while the motors are off, send a few idle frames and then stop sending
        if (!ctrlView.getOnoffBtnState()) {
            // At the loop's 50 ms interval, 30 frames last about 1.5 s. After that, a UAV SDK
            // device gets one all-zero frame, and sendEnabled blocks repeats until the motors come
            // on or the budget is reset.
            if (sendRetryCount > 0) {
                final byte retData[] = {102,-128,-128,-128,-128,64,64,-103};
                sendRetryCount--;
                device.writeBytes(retData);
                sendEnabled = true;
            } else if (device.isUavSdk() && sendEnabled) {
                final byte retData[] = new byte[]{0,0,0,0,0,0,0,0};
                sendEnabled = false;
                device.writeBytes(retData);
            }
            return false;
        }
        sendEnabled = true;

        long now=System.currentTimeMillis();

        boolean isHandFlag = ctrlView.getHandFlowState();
        float stickX = 0.5f, stickY = 0.5f;
        // Palm tracking takes precedence over follow mode and counts only if a palm message
        // arrived in the last 200 ms. The y offset, in the range ±0.5 with up positive, loses a
        // ±0.035 dead zone and is shifted to centre on 0.5. Example: y = 0.1 becomes 0.065, then
        // 0.565.
        if (palmDetected && (now - lastPalmTime) < 200) {
            stickY = palmPosition.y;
            if (stickY > 0.035f) stickY -= 0.035f;
            else if (stickY < -0.035f) stickY += 0.035f;
            else stickY = 0f;
            stickY += 0.5f;
            stickX = palmPosition.x;
            if (stickX > 0.03f) stickX -= 0.03f;
            else if (stickX < -0.03f) stickX += 0.03f;
            else stickX = 0f;
            stickX += 0.5f;

            // Clamps the palm stick to 0.25–0.70 vertically and 0.38–0.62 horizontally, so the
            // downward range is wider than the upward range and sideways motion is limited.
            // Example: x = 0.3 becomes 0.27, then 0.77, then 0.62.
            if (stickY > (0.5f + 0.20f)) stickY = 0.5f + 0.20f;
            else if (stickY < (0.5f - 0.25f)) stickY = 0.5f - 0.25f;
            if (stickX > (0.5f + 0.12f)) stickX = 0.5f + 0.12f;
            else if (stickX < (0.5f - 0.12f)) stickX = 0.5f - 0.12f;
        } else if (following && (now - lastFollowEventTime) < 200) {
            final float topMin = 0.12f, topMax = 0.18f;
            final float botMin = 0.09f, botMax = 0.12f;
            final float yPos = palmPosition.y;

            // elevation hold has a hysteresis between the start and stop thresholds
            if (yPos > botMin || yPos < -0.06f)
                elevHold = true;
            if (yPos <= 0.06f && yPos >= -0.06f)
                elevHold = false;
            // Example with hold active: yPos = 0.08 loses the 0.06 dead zone and gives elev 0.52.
            // If hold never started, for example because y rose only from 0.05 to 0.08, elev stays
            // at 0.5.
            float elev = yPos;
            if (elev > 0.06f) elev -= 0.06f;
            else if (elev < -0.06f) elev += 0.06f;
            else elev = 0f;
            if (!elevHold) elev = 0;

            elev += 0.5f;
            final float fy = 0.28f;
            final float fx = 0.20f;
            String.format(Locale.ENGLISH,
                    "y:%6.3f  min:%6.3f  max:%6.3f  elev:%5.3f rudd:%6.3f " +
                            " sl:%6.3f   %d    whpc:%4.2f:%4.2f",
                    yPos, topMin, topMax, elev, fy, fx, elevHold ? 1 : 0, botMin, botMax);

            // Follow steering uses only the horizontal offset, with a wider ±0.045 dead zone and a
            // clamp of ±0.20 around 0.5. Example: x = 0.3 becomes 0.255, then 0.755, and is
            // clamped to 0.70.
            stickX = palmPosition.x;
            float ax = 0.045f;
            if (stickX > ax) stickX -= ax;
            else if (stickX < -ax) stickX += ax;
            else stickX = 0f;
            stickX += 0.5f;
            if (stickX > (0.5f + fx)) stickX = 0.5f + fx;
            else if (stickX < (0.5f - fx)) stickX = 0.5f - fx;
        }

        // Voice commands override the sliders for two seconds: yawDir (forward/backward) drives
        // the elevator and rollDir (left/right) drives the aileron, each mapping -1, 0 and 1 to
        // 0.25, 0.5 and 0.75.
        float elevDir = yawDir < 0 ? 0.25f : yawDir > 0 ? 0.75f : 0.5f;
        float rollVal = rollDir < 0 ? 0.25f : rollDir > 0 ? 0.75f : 0.5f;
        // Throttle comes from stickY only in hand-flow mode. If hand flow is on but only the
        // follow branch ran, stickY keeps its neutral 0.5.
        controlData.throttle = !isHandFlag ? ctrlView.getTrSliderYpercent() : stickY;
        // Rudder takes stickX whenever hand flow or following is on, and that is 0.5 if neither
        // tracking branch ran within the last 200 ms.
        controlData.rudder = !isHandFlag && !following ? ctrlView.getTrSliderXpercent() : stickX;
        // Without a voice roll, the aileron is the slider percent plus the tilt path offset that
        // onTilt sets through setPathPosition.
        controlData.aileron = rollDir == 0 ? ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX() : rollVal;
        // While following, the elevator ignores the sliders and uses elevDir, which is 0.5 unless
        // a voice forward/backward command is active.
        controlData.elevator = !following && yawDir == 0 ? ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY() : elevDir;
        controlData.throttleTrim = ctrlView.getTTuningVpercent();
        controlData.rudderTrim = ctrlView.getRTuningVpercent();
        controlData.aileronTrim = ctrlView.getATuningVpercent();
        controlData.elevatorTrim = ctrlView.getETuningVpercent();
        controlData.upBtn = ctrlView.getUpBtnState();
        controlData.downBtn = ctrlView.getDownBtnState();
        controlData.stopBtn = ctrlView.getStopBtnState();
        controlData.rollBtn = ctrlView.getRollBtnState();
        controlData.backBtn = ctrlView.getBackBtnState();
        controlData.headlessBtn = ctrlView.getHeadlessBtnState();
        controlData.gyroCheckBtn = ctrlView.getGyoCheckBtnState();
        controlData.lightBtn = ctrlView.getHlBtnState();
        // Speed selection is zeroed under hand flow or following, so tracking always runs with
        // speed 0.
        controlData.speed = !isHandFlag && !following ? ctrlView.getSpeedBtnState() : 0;
        controlData.handFlag = isHandFlag;
        controlData.followFlag = following;

        // The UAV byte layout is used only when the SDK is UAV and the device is visible. The same
        // flag goes to applyXRoll/applyYRoll so they patch the layout that was actually built.
        final int sels = device.isUavSdk() && device.isVisible() ? 1 : 0;
        byte[] frameBytes;
        if (sels != 0)
            frameBytes = controlData.toUavBytes();
        else
            frameBytes = controlData.toBytes();

        // The flip flag selects an X roll for 1 or -1 and a Y roll for 2 or -2, with byte -1 for
        // the positive value and 0 for the negative one. Any other value, such as 0, sends the
        // frame unchanged.
        int flipFlag = ctrlView.getXyRollFlag();
        switch (flipFlag) {
            case 1:
                controlData.applyXRoll(frameBytes, (byte) -1, sels);
                break;
            case -1:
                controlData.applyXRoll(frameBytes, (byte) 0, sels);
                break;
            case -2:
                controlData.applyYRoll(frameBytes, (byte) 0, sels);
                break;
            case 2:
                controlData.applyYRoll(frameBytes, (byte) -1, sels);
                break;
        }
        device.writeBytes(frameBytes);
        return true;
    }
    public final void applyViewType(boolean aUavLayout) {
        ctrlView.setViewType(!aUavLayout ? lxCtrlView.ViewType.elxCtrlViewTypeFld : lxCtrlView.ViewType.elxCtrlViewTypeFld);
    }
    public void logOrientation(boolean isLandscape) {
        AppLog.info(TAG, "横屏[%d]", isLandscape ? 1 : 0);
    }
    // Animates the view's margins from `from` to `to` over durMs; onSideSlideLeft and onDismissed
    // move mvView and ctrlView by the menu width in opposite directions.
    public final void slideView(float from, float to, long durMs, View view) {
        AnimUtil.animateMargins(0,from, 0,to, durMs, view, null, null);
    }
    // Only a UAV SDK device receives the connect option. The method returns whether the device is
    // open now, so the toggle reflects the real link state and not the request.
    public final boolean connectDevice(boolean connect) {
        if (device.isUavSdk()) {
            device.applyOption(connect);
        }
        return device.isOpen();
    }

    // Asset sync and recognizer creation run on an AsyncTask; the recognizer starts listening only
    // in onPostExecute, once setup has succeeded.
    public final void startSpeechSetup() {
        new AssetSyncTask(this).execute();
    }



    // Builds the recognizer from synced assets. If the string resource is "zh", the acoustic model
    // is the asset root with 9635.dic; otherwise it is the en-us-ptm folder with 5779.dic. Any
    // previous recognizer is detached, stopped and shut down first, so only one exists. An
    // IOException from setup reaches AssetSyncTask, which returns it to onPostExecute.
    public final void setupSpeech(File aWorkDir) throws IOException {
        String lang=getString(R.string.SpeekerLanguage);
        chineseSpeech= (!TextUtils.isEmpty(lang)&&lang.equals("zh"));
        String modelKey = chineseSpeech ? "/" : "/en-us-ptm/";
        String dicKey = chineseSpeech ? "/9635.dic" : "/en-us-ptm/5779.dic";

        if (speechRecognizer != null) {
            speechRecognizer.removeListener(this);
            speechRecognizer.stop();
            speechRecognizer.shutdown();
        }
        speechRecognizer = SpeechRecognizerSetup.defaultSetup().setAcousticModel(new File(aWorkDir, modelKey))
                .setDictionary(new File(aWorkDir, dicKey))
                .setRawLogDir(aWorkDir).getRecognizer();
        if (chineseSpeech) {
            File menuGrammar = new File(aWorkDir, "admin.gram");
            speechRecognizer.addGrammarSearch(ADMIN_KEY, menuGrammar);
        } else {
            File menuGrammar = new File(aWorkDir, modelKey + "enadmin.gram");
            speechRecognizer.addGrammarSearch(ADMIN_EN_KEY, menuGrammar);

        }
    }

    // Holds the activity weakly so a long asset sync does not keep a finished activity alive;
    // onPostExecute starts nothing if the activity is gone or destroyed.
    public static class AssetSyncTask extends AsyncTask<Void, Void, Exception> {
        public WeakReference<NewControlActivity> activityRef = null;

        public AssetSyncTask(NewControlActivity aActivity) {
            activityRef = new WeakReference<>(aActivity);
        }

        @Override
        public Exception doInBackground(Void... params) {
            try {
                NewControlActivity activity = activityRef.get();
                Assets assets = new Assets(activity);
                File assetDir = assets.syncAssets();
                activity.setupSpeech(assetDir);
                return null;
            } catch (IOException ioe) {
                return ioe;
            }
        }

        @Override
        public void onPostExecute(Exception result) {
            NewControlActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Left during setup: onDestroy found no recognizer, so the new one is released here.
            if (activity.isDestroyed()) {
                if (activity.speechRecognizer != null)
                    activity.speechRecognizer.shutdown();
                return;
            }
            // A failed setup drops the recognizer, shows the error text and sets the speaker
            // button off; a successful one starts listening and sets the button on.
            if (result != null) {
                activity.speechRecognizer = null;
                AndroidUtils.showToast(activity, activity.getString(R.string.speekerinitError) + ":" + result.getLocalizedMessage());

                result.printStackTrace();
                if(activity.ctrlView!=null) {
                    activity.ctrlView.setSpkerBtnState(false);
                }
            } else {
                activity.restartSpeech();
                if(activity.ctrlView!=null) {
                    activity.ctrlView.setSpkerBtnState(true);
                }

            }
        }
    }



    // For an FLD SDK device, the count restarts at every mismatch, so it ends as the length of the
    // run at the end of the window. With a window of 4, class 2 gives 0 for [3,2,2,0] and 2 for
    // [0,3,2,2], which passes. Otherwise it counts matches anywhere in the window against a
    // threshold that is at least 1; in this branch isFldSdk is false, so gestureThreshold applies.
    public final boolean hasStableGesture(int classname) {
        if (device.isFldSdk()) {
            // length of the run of matches that ends the history window
            int matchCount = 0;
            for (int ii = 0; ii < Math.min(gestureWindow, gestureHistory.length); ii++) {
                if (gestureHistory[ii] == classname) {
                    matchCount++;
                } else {
                    matchCount = 0;
                }
            }
            if (matchCount >= 2)
                return true;
        } else {
            int matchCount = 0;
            for (int ii = 0; ii < Math.min(gestureWindow, gestureHistory.length); ii++) {
                if (gestureHistory[ii] == classname)
                    matchCount++;
            }
            int limit = Math.max(device.isFldSdk() ? gestureThresholdE : gestureThreshold, 1);
            if (matchCount >= limit) {
                return true;
            }
        }
        return false;
    }


    // From API 29 on, no storage permission is requested; below that, the assignment stores the
    // permission result in storagePermGranted. It returns false if the device is closed, a
    // recording is already running (recState not 0) or no output size is available.
    public final boolean startRecording() {
        if ((Build.VERSION.SDK_INT > 28) || (storagePermGranted = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE, true))) {
            if (!device.isOpen()) {
                AndroidUtils.showToast(this, getString(R.string.plsConnect));
                return false;
            }
            if (glView.getRecState() != 0)
                return false;

            // The preview size is fitted from the last frame size. A non-null touchPoint replaces
            // it, and its x and y are used as the width and height.
            Point outSize = device.fixPreviewSize((int) frameSize.x, (int) frameSize.y, false, false);
            if (touchPoint != null) {
                outSize = new Point((int) touchPoint.x, (int) touchPoint.y);
            }
            if (outSize == null)
                return false;

            String recDir = FileUtils.getRecFolder(this, "TRB FPV REC");
            FileUtils.createDir(recDir);
            final Date now = new Date();
            String str = FileListing.fileNameFormat.format(now);

            // The file name comes from the shared FileListing date format, which keeps recordings
            // sortable next to photos in the file list.
            File fullPath = new File(recDir, str + ".mp4");
            recordPath = fullPath.getAbsolutePath();
            device.setRecordFlag(true);
            // fall back to smaller standard sizes when the encoder rejects the requested one
            if (glView.startARecord(outSize.x, outSize.y, mvView.musicPath, recordPath, false, this) == -2) {
                if (glView.startARecord(4096, 2160, mvView.musicPath, recordPath, false, this) == -2) {
                    if (glView.startARecord(3840, 2160, mvView.musicPath, recordPath, false, this) == -2) {
                        if (glView.startARecord(2560, 1440, mvView.musicPath, recordPath, false, this) == -2) {
                            if (glView.startARecord(1920, 1080, mvView.musicPath, recordPath, false, this) == -2) {
                                if (glView.startARecord(1280, 720, mvView.musicPath, recordPath, false, this) == -2) {
                                    Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                                    return false;
                                } else {
                                    outSize.x = 1280;
                                    outSize.y = 720;
                                }
                            } else {
                                outSize.x = 1920;
                                outSize.y = 1080;
                            }
                        } else {
                            outSize.x = 2560;
                            outSize.y = 1440;
                        }
                    } else {
                        outSize.x = 3840;
                        outSize.y = 2160;
                    }
                } else {
                    outSize.x = 4096;
                    outSize.y = 2160;
                }
            }

            // The thumbnail keeps the aspect ratio with its shorter side scaled to 480. Example:
            // after falling back to 1920x1080 the scale is 0.444, giving 853x480, saved next to
            // the video as recordPath plus ".pic".
            final float thumbScale = 480f / Math.min(outSize.x, outSize.y);
            glView.snapshot((int) (outSize.x * thumbScale), (int) (outSize.y * thumbScale), 1, recordPath + ".pic");
            lxApplication.playSound(lxApplication.SOUND_RECORD_START, 0);
            return true;
        }
        return false;
    }

    public final void stopRecording() {
        if (glView.getRecState() != 0) {
            device.setRecordFlag(false);
            glView.stopRecord();
            if (!TextUtils.isEmpty(recordPath)) {
                lxApplication.playSound(lxApplication.SOUND_RECORD_STOP, 0);

                if(Build.VERSION.SDK_INT >= 29){
                    boolean bOK = FileUriHelper.scanFile(this,new File(recordPath));
                    new StringBuilder().append( "录像 path:[>=29 " ).append(  bOK  ).append(  "] " ).append(  recordPath  );
                }
                else {
                    try {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recordPath)));
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                }

            }
            recordPath = null;
        }
    }
    // Returns 1 if the permission is granted. It returns -1 if it was asked before and the system
    // no longer shows a rationale, which onMicToggle treats as "open settings". Otherwise it
    // returns 0, after sending a request when aTryBySelf is set. The stored flag is needed because
    // the rationale check is also false before the very first request. Example: first call, asked
    // 0, saves 1 and requests; after a permanent denial, rationale false and asked 1 give -1.
    public int ensurePermission(String aName, int reqCode, boolean aTryBySelf) {
        int ret = 0;
        if (ContextCompat.checkSelfPermission(this, aName) == PackageManager.PERMISSION_GRANTED) {
            ret = 1;
        } else {
            AppLog.warn(TAG, "RequestPower: 没有权限，%s用户申请权限", aTryBySelf ? "向" : "不向");
            if (aTryBySelf) {
                int asked = readPermissionAsked(aName);
                // asked before and the system will not show the dialog again
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, aName) && asked != 0) {
                    ret = -1;
                } else {
                    if (asked == 0) {
                        savePermissionAsked(aName, 1);
                    }
                    ActivityCompat.requestPermissions(this, new String[]{aName}, reqCode);
                }
            }
        }
        return ret;
    }

    public final void savePermissionAsked(String aName, int aValue) {
        final String Prefix = "XXH-";
        PrefHelper.put(this, Prefix + aName, aValue);
    }

    // Returns true only if the permission is already granted. Otherwise it returns false even
    // while a request dialog is open, and after a permanent denial it shows a prompt whose OK
    // opens the system permission settings.
    public boolean requestPermission(String aName, int reqCode, boolean aTryBySelf) {
        boolean bRet = true;
        if (ContextCompat.checkSelfPermission(this, aName) != PackageManager.PERMISSION_GRANTED) {
            if (aTryBySelf) {
                int asked = readPermissionAsked(aName);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, aName) && asked != 0) {
                    promptView.showInfo(getString(R.string.promitview_title), getString(R.string.rwPermissionRqTip), getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting), 0, new lxPromitView.Listener() {
                        @Override
                        public void onShow(lxPromitView aPromitView, TextView aLabel) {

                        }

                        @Override
                        public void onResult(lxPromitView aPromitView, lxPromitView.Result aOpResult) {
                            if (aOpResult == lxPromitView.Result.Ok) {
                                aPromitView.hide();
                                AndroidUtils.openPermissionSettings(NewControlActivity.this);
                            }
                        }
                    });
                } else {
                    if (asked == 0) {
                        savePermissionAsked(aName, 1);
                    }
                    ActivityCompat.requestPermissions(this, new String[]{aName}, reqCode);
                }
            }
            bRet = false;
        }
        return bRet;
    }


    @Override
    public void onMirrorToggle(lxBasicView aView, boolean aIsOpen) {
        updateMirror(aIsOpen);
    }

    // Converts detector boxes to lxRect in the same order, keeping x, y, w and h; a null list
    // gives null, not an empty list.
    public final List<lxRect> toRects(List<lxGesture.lxBox> aBoxes) {
        if (aBoxes == null)
            return null;
        List<lxRect> rects = new ArrayList<lxRect>();
        for (final lxGesture.lxBox gestureBox : aBoxes) {
            rects.add(new lxRect(gestureBox.x, gestureBox.y, gestureBox.w, gestureBox.h));
        }
        return rects;
    }
    // Runs one detection on a new thread. The history index cycles over the full 10-slot array,
    // but hasConfirmedGesture reads only the first min(gestureWindow, length) slots. It checks for
    // palm or "yes" after every frame, and after an action clears the history and delays the next
    // snapshot by 2000 or 1000 ms; otherwise it re-arms after 300 ms.
    public final void detectGesturesSimple(final FrameData aData, final int width, final int height, int aIdx) {
        if (aData == null || width <= 0 || height <= 0 || gestureDetector == null)
            return;

        lastFrameIndex = aIdx;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<lxGesture.lxBox> lstBox = null;
                if (aData instanceof IntFrameData) {
                    lstBox = gestureDetector.Detect(aData.getInts(), width, height, aData.getType() == 1);
                } else if (aData instanceof ByteFrameData) {
                    lstBox = gestureDetector.Detect(aData.getBytes(), width, height);
                }

                gestureCount++;
                gestureCount %= gestureHistory.length;

                long timeMs=0;

                if (lstBox != null && lstBox.size() > 0) {
                    gestureHistory[gestureCount % gestureHistory.length] = lstBox.get(0).classname;
                    // 2: palm, toggles recording
                    if (hasConfirmedGesture(2)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes true when no recording is running, so a confirmed palm
                                // starts recording when idle and stops it when recording.
                                ctrlView.setTrackingState(glView.getRecState()==0,false);
                            }
                        });
                        timeMs=2000;
                    // 3: "yes", takes a picture
                    } else if (hasConfirmedGesture(3)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                takeSnapshot();
                            }
                        });
                        timeMs=1000;
                    }
                } else {
                    gestureHistory[gestureCount % gestureHistory.length] = 0;
                    timeMs=0;
                }
                if(timeMs>0) {
                    clearGestureHistory();
                    uiHandler.sendEmptyMessageDelayed(200, timeMs);
                }
                else
                    uiHandler.sendEmptyMessageDelayed(200, 300);

            }
        }).start();
    }
    // Detection for the snapshot chain from onSnapshotCbk. skipFrameCnt is the gap between
    // snapshot indices and appears only in the log text. Whatever the result, message 200 is
    // posted, so the next snapshot is re-armed after 2000 ms (palm), 1000 ms (yes) or 300 ms.
    public final void detectGesturesAsync(final FrameData aData, final int width, final int height, final int aIdx) {
        if (aData == null || width <= 0 || height <= 0 || gestureDetector == null)
            return;
        int skipFrameCnt = aIdx - lastFrameIndex;
        lastFrameIndex = aIdx;

        new Thread(new Runnable() {
            @Override
            public void run() {
                long time1 = System.currentTimeMillis();
                List<lxGesture.lxBox> lstBox = null;
                if (aData instanceof IntFrameData) {
                    lstBox = gestureDetector.Detect(aData.getInts(), width, height, aData.getType() == 1);
                } else if (aData instanceof ByteFrameData) {
                    lstBox = gestureDetector.Detect(aData.getBytes(), width, height);
                }
                long time2 = System.currentTimeMillis();

                String log = String.format(Locale.ENGLISH, "手势检测结果:%2d个  手势:%-5s  分:%f  时间:%4dms  跳帧:%-3d   %d",
                        lstBox != null ? lstBox.size() : 0,
                        lstBox != null && lstBox.size() > 0 ? lstBox.get(0).getClasName() : "无",
                        lstBox != null && lstBox.size() > 0 ? lstBox.get(0).score : 0,
                        (time2 - time1),
                        skipFrameCnt, drawView.getVisibility() == View.VISIBLE ? 1 : 0);

                long timeMs=0;

                gestureCount++;
                // The index cycles only over the window, which is 4 by default. After
                // clearGestureHistory sets it to 0, the next three frames fill slots 1 to 3, and
                // the third one triggers evaluation. Slot 0 stays at its cleared value of 0 in
                // that cycle.
                gestureCount %= Math.min(gestureWindow, gestureHistory.length);
                if (lstBox != null && lstBox.size() > 0) {
                    gestureHistory[gestureCount] = lstBox.get(0).classname;
                } else {
                    gestureHistory[gestureCount] = 0;
                }
                // Snapshots whose shorter side is below 720 need one match, larger ones two.
                // Example: 853x480 gives threshold 1. Both thresholds are shared with
                // hasConfirmedGesture.
                boolean aLowRes = Math.min(width, height) < 720;
                gestureThresholdE = aLowRes ? 1 : 2;
                gestureThreshold = aLowRes ? 1 : 2;
                // evaluate once the history window is full
                if (gestureCount >= (Math.min(gestureWindow, gestureHistory.length) - 1)) {
                    // 2: palm, toggles recording
                    if (hasConfirmedGesture(2)) {
                        log = String.format(Locale.ENGLISH, "执行手势[%d]: 手掌", gestureWindow);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ctrlView.setTrackingState(glView.getRecState()==0,false);
                            }
                        });
                        timeMs = 2000;
                    // 3: "yes", takes a picture
                    } else if (hasConfirmedGesture(3)) {
                        log = String.format(Locale.ENGLISH, "执行手势[%d]: YES", gestureWindow);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                takeSnapshot();
                            }
                        });
                        timeMs = 1000;
                    }
                    // The history is cleared after every evaluation, whether or not a gesture
                    // fired, so each group of three frames is judged on its own.
                    clearGestureHistory();
                }
                if (timeMs>0) {
                    uiHandler.sendEmptyMessageDelayed(200, timeMs);
                }
                else
                    uiHandler.sendEmptyMessageDelayed(200, 300);
            }
        }).start();
    }
    public PointF touchPoint = null;
    // Set by onFollowToggle; onPointChanged starts a follow only while this is on and followState
    // is 0.
    public boolean followMode = false;
    public int followState = 0;
    public boolean following = false;
    // Persists between updateControls calls so the follow elevation hysteresis can keep its state
    // while the offset is between 0.06 and 0.09.
    public boolean elevHold = false;
    public long lastFollowEventTime = 0;

    public boolean palmDetected = false;
    // Averaged tracked-target centre as an offset from the frame centre, x positive to the right
    // and y positive upwards, each roughly within ±0.5; updateControls turns it into stick values.
    public final PointF palmPosition = new PointF(0, 0);
    // Four-slot ring of recent target centres that averagePalm smooths. The array also serves as
    // the lock object for averagePalm and resetPalmHistory.
    public final PointF[] palmHistory = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
    public int palmHistoryIndex = 0;
    public long lastPalmTime = 0;
    // Size of the last frame shown, starting from the background bitmap. It sizes photos and
    // recordings and decides the portrait (< 320) mirror and rotate case.
    public final PointF frameSize = new PointF(640, 480);
    public Bitmap lastFrame = null;
    // Last recording value reported by the device config; starting at -1 makes the first report
    // always apply, and later identical reports are ignored.
    public int recState = -1;
    // Edge latches for device gesture states 2 and 4, so a state held over many packets fires its
    // action once, until a packet with another state clears both.
    public boolean palmArmed = false;
    public boolean palmRecArmed = false;
    public boolean handFlowActive = false;
    // True while no gesture snapshot is pending; onFrame clears it when it takes one, and handler
    // message 200 sets it again.
    public boolean gestureDetecting = true;
    public int lastFrameIndex = 0;
    public int gestureCount = 0;
    // Number of history slots examined; the history array has 10 slots, so window sizes above 10
    // are capped by the Math.min calls.
    public int gestureWindow = 4;
    public int []gestureHistory = new int[10];
    public int gestureThresholdE = 2;
    public int gestureThreshold = 2;

    // Resets the write position and all slots to 0, which the detectors treat as "no gesture".
    public final void clearGestureHistory() {
        gestureCount = 0;
        for (int i = 0; i < gestureHistory.length; i++) {
            gestureHistory[i] = 0;
        }
    }

    // Counts matches anywhere in the window; they need not be consecutive. Example with threshold
    // 2: [0,2,3,2] gives two matches for class 2, which passes.
    public final boolean hasConfirmedGesture(int classname) {
        int matchCount=0;
        for (int ii = 0; ii < Math.min(gestureWindow, gestureHistory.length); ii++){
            if (gestureHistory[ii] == classname) matchCount++;
        }
        int limit = Math.max(device.isFldSdk() ? gestureThresholdE : gestureThreshold, 1);
        if (matchCount>=limit){
            return true;
        }
        return false;
    }

    // Same count and threshold as hasConfirmedGesture, so both return the same result for the same
    // history.
    public final boolean countsConfirmedGesture(int classname) {
        int matchCount=0;
        for (int ii = 0; ii < Math.min(gestureWindow, gestureHistory.length); ii++){
            if (gestureHistory[ii] == classname) matchCount++;
        }
        int limit = Math.max(device.isFldSdk() ? gestureThresholdE : gestureThreshold, 1);
        return matchCount>=limit;
    }
    // Speech
    public SpeechRecognizer speechRecognizer = null;
    public boolean chineseSpeech = false;
    // Direction set by voice commands, -1, 0 or 1; the control loop resets each to 0 two seconds
    // after it became non-zero.
    public int yawDir = 0;
    public int rollDir = 0;

    // Called by the loop when no control frame was sent, so the next sending stretch restarts the
    // telemetry timing and can report again.
    public void resetFollow() {
        followActive = true;
        lastRecordTime = 0;
        lastSendTime = 0;
    }

    // Places views in pixels from the larger and smaller screen sides, so the layout is the same
    // in either orientation; sizes in design units are scaled by maxScreenSize/designWidth or
    // minScreenSize/designHeight. Example: on a 1080-pixel short side, margin is 21 px and the fps
    // label text is 75.6 px. mvView starts one screen width to the right of ctrlView, and
    // slideView moves it in.
    public final void layoutViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lxApplication.maxScreenSize = Math.max(dm.widthPixels, dm.heightPixels);
        lxApplication.minScreenSize = Math.min(dm.widthPixels, dm.heightPixels);

        int sliderLeft = (int) (lxApplication.maxScreenSize * (240.0 / lxApplication.designWidth));
        int margin = (int) (lxApplication.minScreenSize * 0.1 * 0.2f);

        float btnCenterX = lxApplication.maxScreenSize * (448f / lxApplication.designWidth);
        float btnSide = lxApplication.maxScreenSize * (72f / lxApplication.designWidth);

        AndroidUtils.setFrameLayoutMargins(0, 0, lxApplication.maxScreenSize, lxApplication.minScreenSize, ctrlView);
        AndroidUtils.setFrameLayoutMargins(lxApplication.maxScreenSize, 0, lxApplication.maxScreenSize, lxApplication.minScreenSize, mvView);
        AndroidUtils.setFrameLayoutMargins(0, 0, lxApplication.maxScreenSize, lxApplication.minScreenSize, promptView);

        double sWidth = (lxApplication.maxScreenSize / 2 - sliderLeft) / 2;
        AndroidUtils.setFrameLayoutMargins(sWidth, 94.0 / lxApplication.designHeight * lxApplication.minScreenSize, sliderLeft, (int) (lxApplication.minScreenSize * 0.08), vlcSlider);

        AndroidUtils.setFrameLayoutMargins(0, lxApplication.minScreenSize * 0.12f, lxApplication.maxScreenSize, lxApplication.minScreenSize * 0.1, fpsText);
        fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lxApplication.minScreenSize * 0.1f * 0.7f);
        fpsText.setPadding(0, 0, (int) (lxApplication.maxScreenSize * 0.11), 0);
        AndroidUtils.setFrameLayoutMargins((lxApplication.maxScreenSize - (lxApplication.minScreenSize * 0.1 * 3)) / 2, lxApplication.minScreenSize * 0.2f, lxApplication.minScreenSize * 0.1 * 3.5f, lxApplication.minScreenSize * 0.1d, settingsText);
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lxApplication.minScreenSize * 0.1f * 0.4f);
        AndroidUtils.setRoundedBackground(Integer.MIN_VALUE, 0, 0,lxApplication.minScreenSize * 0.1f * 0.2f , settingsText);

        AndroidUtils.setFrameLayoutMargins(0, lxApplication.minScreenSize * 0.45f, lxApplication.maxScreenSize, lxApplication.minScreenSize * 0.3d, debugTexts);
        AndroidUtils.setFrameLayoutMargins(0, lxApplication.minScreenSize * 0.75f, lxApplication.maxScreenSize, lxApplication.minScreenSize * 0.1d, debugText);

        AndroidUtils.setFrameLayoutMargins(btnCenterX - btnSide / 2f - 5f, lxApplication.minScreenSize * (94.0 / lxApplication.designHeight) + btnSide + 10, btnSide, btnSide, testBtn);
        AndroidUtils.setFrameLayoutMargins(btnCenterX + btnSide / 2f + 5f, lxApplication.minScreenSize * (94.0 / lxApplication.designHeight) + btnSide + 10, btnSide, btnSide, timeBtn);
        debugTexts.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lxApplication.minScreenSize * 0.03));
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lxApplication.minScreenSize * 0.03));
        testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lxApplication.minScreenSize * 0.05));
        timeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lxApplication.minScreenSize * 0.035));
        devBusyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lxApplication.minScreenSize * 0.035));
        devBusyText.setPadding(margin*2, margin, margin*2, margin);
        AndroidUtils.setRoundedBackground(Integer.MIN_VALUE, 0, 0, lxApplication.minScreenSize * 0.1f / 2, devBusyText);

        // The test panel is 100 by 350 px; each of its five rows is 70 px tall with 24.5 px text.
        AndroidUtils.setFrameLayoutMargins(lxApplication.maxScreenSize*0.2f, (lxApplication.minScreenSize-350f)/2f, 100, 350, qrTestView);
        final float rowWidth=100;final float rowH=350/5f;
        AndroidUtils.setFrameLayoutMargins(0f, 0f, rowWidth, rowH, qrQ1);qrQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)( 0.35*rowH));
        AndroidUtils.setFrameLayoutMargins(0f, rowH*1f, rowWidth, rowH, qrQ2);qrQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)( 0.35*rowH));
        AndroidUtils.setFrameLayoutMargins(0f, rowH*2f, rowWidth, rowH, qrTh1);qrTh1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)( 0.35*rowH));
        AndroidUtils.setFrameLayoutMargins(0f, rowH*3f, rowWidth, rowH, qrTh2);qrTh2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)( 0.35*rowH));
        AndroidUtils.setFrameLayoutMargins(0f, rowH*4f, rowWidth, rowH, qrTestOkBtn);qrTestOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)( 0.35*rowH));

        glView.requestRender();
    }

    // Must run after bgBitmap is decoded, because frameSize is set from it here; onCreate decodes
    // it first. Debug widgets are hidden unless debugMode is set. Labels created here are added to
    // ctrlLayout after ctrlView and mvView, so they draw on top of them.
    public final void initViews() {
        ctrlLayout = (FrameLayout) findViewById(R.id.ctrlView);

        // drawView
        drawView = (lxDrawView) findViewById(R.id.ActMainlxDrawView);
        drawView.setVisibility(View.GONE);

        // glView
        glView = (lxEglView) findViewById(R.id.sView);
        glView.bAutoRander=true;
        glView.setLimtScale(1, 5.9f);

        trackRectView = (lxRectView) findViewById(R.id.track_RectView);
        trackRectView.setVisibility(View.GONE);

        ctrlView = new lxCtrlView(this);
        ctrlView.setCallback(this);
        ctrlLayout.addView(ctrlView);

        mvView = new lxMvView(this);
        mvView.dismissListener = this;
        mvView.setGlView(glView);
        ctrlLayout.addView(mvView);

        promptView = (lxPromitView) findViewById(R.id.lxPromitView);

        vlcSlider = (lx2bSlider) findViewById(R.id.VLCSldier);
        vlcSlider.listener = this;
        debugTexts= (TextView)findViewById(R.id.debugtexts);
        debugText= (TextView)findViewById(R.id.debugtext);
        testBtn= (TextView)findViewById(R.id.testBtn);
        timeBtn= (TextView)findViewById(R.id.timeBtn);
        devBusyText= (TextView)findViewById(R.id.devBusyTextV);
        debugTexts.setMovementMethod(ScrollingMovementMethod.getInstance());
        vlcSlider.setRange(0,120);
        vlcSlider.setValue(0);
        vlcSlider.setTitleShow(true);
        if(!debugMode) {
            vlcSlider.setVisibility(View.GONE);
            debugTexts.setVisibility(View.GONE);
            debugText.setVisibility(View.GONE);
            testBtn.setVisibility(View.GONE);
            timeBtn.setVisibility(View.GONE);
            debugTexts.setText("");
        }
        qrTestView=(FrameLayout)findViewById(R.id.setQRtestView);

        qrQ1=(EditText )findViewById(R.id.setQRtestQ1);
        qrQ2=(EditText )findViewById(R.id.setQRtestQ2);
        qrTh1=(EditText )findViewById(R.id.setQRtestTh1);
        qrTh2=(EditText )findViewById(R.id.setQRtestTh2);
        qrTestOkBtn=(Button)findViewById(R.id.setQRtestOk);
        qrTestView.setVisibility(View.GONE);
        qrTestOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or invalid fields are sent as 0, through parseEditIntInst.
                device.setBounds(parseEditIntInst(qrQ1),parseEditIntInst(qrQ2),parseEditIntInst(qrTh1),parseEditIntInst(qrTh2) );
            }
        });
        glView.set(0xFF12222F);
        glView.setRotate(0);
        frameSize.set(bgBitmap.getWidth(), bgBitmap.getHeight());
        fpsText = createLabel(this, ctrlLayout, "", Color.RED, 1);
        boolean showFps = (Boolean) PrefHelper.get(this, "bShowFpsText", Boolean.FALSE);
        fpsText.setVisibility(showFps ? View.VISIBLE : View.GONE);

        settingsText = createLabel(this, ctrlLayout, "", Color.RED, 0);
        // Changes the track setting only on an open, paused device with track info: mode 0 becomes
        // 3, any other mode becomes 0, and the key derived from the new mode is sent to the
        // device.
        settingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!device.isOpen()) {
                    AndroidUtils.showToast(NewControlActivity.this, "未连接");
                    return ;
                }
                if (!device.isPaused()) {
                    AndroidUtils.showToast(NewControlActivity.this, "不支持设置");
                    return ;
                }
                MediaData.TrackInfo trackInfo=null;
                if(device.isPaused()){
                    trackInfo=device.getTrackInfo();
                }
                if(trackInfo==null){
                    AndroidUtils.showToast(NewControlActivity.this,"设置失败");
                    return;
                }
                final long oldKey=trackInfo.getKey();
                trackInfo.mode=trackInfo.mode==0?3:0;
                String.format(Locale.ENGLISH,"onClick: %08x  %08x",oldKey,trackInfo.getKey());

                final long newKey=trackInfo.getKey();
                device.setTrackKey(newKey);
            }
        });
        updateSettingsText();
        settingsText.setVisibility(View.GONE);
    }

    // Shows the track key as eight hex digits, or "N/A" when the device is not paused or gives no
    // track info.
    public final void updateSettingsText() {
        MediaData.TrackInfo trackInfo=null;
        if(device.isPaused()){
            trackInfo=device.getTrackInfo();
        }
        String key = trackInfo!=null?String.format(Locale.ENGLISH,"%08x",trackInfo.getKey()):"N/A";
        settingsText.setText(String.format(Locale.ENGLISH, "设置:%s", key));
    }
    // Frames whose shorter side is below 320 count as the vertical case. The boolean from
    // dispatchBackKey is used for both mirror axes before the GL view is redrawn.
    public final void updateMirror(boolean aCamBtnState) {
        if (glView != null) {
            final boolean bVer = Math.min(frameSize.x, frameSize.y) < 320;
            boolean bMir = ctrlView.dispatchBackKey( bVer);
            applyMirror(bVer,bMir,bMir);
            glView.requestRender();
        }
    }

    // On an open, paused device each layout flag inverts the mirroring the device reports for that
    // axis. Example: device bits 1 (H only), both flags true, gives mirrorH false and mirrorV
    // true. Otherwise the flags are applied directly as the mirror state.
    public final void applyMirror(boolean aRecordLayout, boolean aHorizontalLayout, boolean aVerticalLayout) {
        if (device.isOpen() && device.isPaused()) {
            // bit 0: horizontal mirror, bit 1: vertical mirror reported by the device
            int misc = device.getSelectedTrack(!aRecordLayout);
            boolean devMirrorH = (misc & 1) != 0;
            boolean devMirrorV = (misc & 2) != 0;
            lxEglView glv = glView;
            if (glv != null) {
                boolean mirrorH;
                boolean mirrorV;
                if (aHorizontalLayout)
                    mirrorH = !devMirrorH;
                else
                    mirrorH = devMirrorH;

                if (aVerticalLayout)
                    mirrorV = !devMirrorV;
                else
                    mirrorV = devMirrorV;

                glv.setMirror(mirrorH, mirrorV);
            }
        } else {
            lxEglView glv = glView;
            if (glv != null) {
                glv.setMirror(aHorizontalLayout, aVerticalLayout);
            }
        }
    }
    @Override
    public void onSideSlideLeft(lxBasicView aParent) {
        // Moves the menu view and the control view the same distance in opposite directions over
        // 200 ms; onDismissed reverses the movement.
        slideView(-mvView.getWidth(), 0, 200, mvView);
        slideView(mvView.getWidth(), 0, 200, ctrlView);
    }

    @Override
    public void onDismissed(lxMvView aView) {
        // Auto hold is enabled only when the menu is closed in split (VR) view, split value 1 as
        // set by onVr3dToggle.
        int split = mvView.getSplit();
        ctrlView.setAutoHold(split == 1);
        slideView(mvView.getWidth(), 0, 200, mvView);
        slideView(-mvView.getWidth(), 0, 200, ctrlView);
    }

    @Override
    public void onExit(lxBasicView aParent) {
        // Stops tracking/recording and the stream before finishing, so no recording or stream is
        // left running.
        ctrlView.setTrackingState(false, false);
        device.stopStream();
        finish();
    }

    @Override
    public void onFilesClick(lxBasicView aParent) {
        ctrlView.setTrackingState(false, false);
        Intent intent = new Intent(this, FilesActivity.class);
        startActivity(intent);
    }


    @Override
    public void onSnapshotClick(lxBasicView aParent) {
        takeSnapshot();

    }
    @Override
    public void onScaleChange(lxBasicView aParent, float aScale) {
        if (glView == null) return;
        glView.setScale(aScale);
        glView.requestRender();
    }

    @Override
    public boolean onRecordToggle(lxBasicView aParent, boolean aIsOn) {
        try {
            if (aIsOn) { // 打开录像
                aIsOn = startRecording();
            } else {// 关闭录像
                stopRecording();
            }
        } catch (Exception aError) {
            aError.printStackTrace();
            AndroidUtils.showToast(this, getString(R.string.enableFail));

        }
        return aIsOn;
    }


    @Override
    public void onVr3dToggle(lxBasicView aParent, boolean aIsOn) {
        lxEglView vi = glView;
        if (vi != null) {
            vi.setVr3d(aIsOn);
            // Split 1 marks the VR view; onDismissed reads it back to decide auto hold.
            int split = aIsOn ? 1 : 0;
            mvView.setSplit(split);
        }
    }


    @Override
    public boolean onFollowToggle(lxBasicView aView, boolean aIsOpen) {
        followMode = aIsOpen;
        trackRectView.setVisibility(aIsOpen ? View.VISIBLE : View.GONE);
        if (aIsOpen) {
            promptView.showInfo(getString(R.string.promitview_title), getString(R.string.lossFollowSafeDistance), null, getString(R.string.btn_OK), 0, new lxPromitView.Listener() {
                @Override
                public void onShow(lxPromitView aPromitView, TextView aLabel) {

                }

                @Override
                public void onResult(lxPromitView aPromitView, lxPromitView.Result aOpResult) {
                    if (aOpResult == lxPromitView.Result.Ok) {
                        aPromitView.hide();
                        AndroidUtils.showToast(NewControlActivity.this, getString(R.string.lossFollowSelectTheTarget));
                    }
                }
            });
            glView.setScale(1f);
            glView.requestRender();
            ctrlView.updateTuning(1.0f, 0);
        } else {
            followState = 0;
            following = false;
            device.stopFollow();
            trackRectView.reset();
            resetPalmHistory();
        }
        return false;
    }

    @Override
    public boolean onHandFlowToggle(lxBasicView aView, boolean aIsOpen) {
        // Hand flow counts as active only if the device accepted the change and it was a
        // switch-on; then the tracking rectangle is shown and zoom reset to 1.
        boolean res = device.setHandFlow(aIsOpen);
        handFlowActive = res && aIsOpen;
        trackRectView.setVisibility(handFlowActive?View.VISIBLE:View.GONE);
        if (handFlowActive) {
            glView.setScale(1);
            glView.requestRender();
            ctrlView.updateTuning(1.0f, 0);
        }
        if (res) {
            new StringBuilder().append( "HandFlow : " ).append(  handFlowActive ? "开始 检测跟随" : "停止 检测跟随"  );
        }
        return res;
    }

    @Override
    public boolean onMicToggle(boolean aIsOpen) {
        boolean bRet = false;
        if (aIsOpen) {  // 打开麦克风

            int pmRet = ensurePermission(Manifest.permission.RECORD_AUDIO, REQUEST_CODE_PERMISSION, true);
            if (pmRet==0) {
                return false;
            }
            else if(pmRet==-1) {
                promptView.showInfo(getString(R.string.promitview_title), getString(R.string.micPermissionRqTip), getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting), 0, new lxPromitView.Listener() {
                    @Override
                    public void onShow(lxPromitView aPromitView, TextView aLabel) {

                    }

                    @Override
                    public void onResult(lxPromitView aPromitView, lxPromitView.Result aOpResult) {
                        if (aOpResult == lxPromitView.Result.Ok) {
                            aPromitView.hide();
                            AndroidUtils.openPermissionSettings(NewControlActivity.this);
                        }
                    }
                });
                return false;
            }

            if(speechRecognizer==null) {
                startSpeechSetup();
            }
            else{
                restartSpeech();
            }

            bRet = true;
        } else {  // 关闭麦克风


            stopSpeech();
            bRet = true;
        }
        return bRet;
    }

    // Removes the listener before stopping, so no late result or restart reaches the activity
    // after the microphone is turned off.
    public final void stopSpeech() {
        if(speechRecognizer!=null) {
            speechRecognizer.removeListener(this);
            speechRecognizer.stop();
        }
    }
    // Stops any running search before starting the grammar for the current language, then
    // re-attaches the listener that stopSpeech removed.
    public final void restartSpeech() {
        if(speechRecognizer==null)return ;
        speechRecognizer.stop();
        speechRecognizer.startListening(chineseSpeech?ADMIN_KEY:ADMIN_EN_KEY);
        speechRecognizer.addListener(this);
    }
    @Override
    public void onRotateToggle(lxBasicView aParent, boolean aIsOn) {
        setOrientationLock(aIsOn);
    }
    @Override
    public void onEvent(EventSource aEvents) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    @Override
    public boolean onConnectToggle(lxBasicView aParent, boolean aIsOn) {
        return connectDevice(aIsOn);
    }

    @Override
    public void onSerialData(MediaSource aSource, byte[] aData) {
    }

    @Override
    public void onFlowData(MediaSource aSrc, byte[] aData) {
        if (aData == null || aData.length < 1)
            return;
        final int packetKind = aData[0];
        if (packetKind == 0) {
            AndroidUtils.dumpBytes("onUavSrlDataCbk", true, aData, aData.length);

            if (aData.length == 2 && aData[1] == 0x71) { // photo
                takeSnapshot();
            }
            if (aData.length == 2 && aData[1] == 0x72) { // record
                ctrlView.setTrackingState(!ctrlView.getRecordBtnState(),true);
            }
            // 0x66 packet: byte 5 carries the gesture state (2 photo, 4 record)
            if (aData.length > 5 && aData[1] == 0x66 && aData.length > aData[2]) {
                int palmState = aData[5];
                switch (palmState) {
                    case 2:
                        if (!palmArmed) {
                            palmArmed = true;
                            takeSnapshot();
                        }
                        break;
                    case 4:
                        if (!palmRecArmed) {
                            palmRecArmed = true;
                            ctrlView.setTrackingState(!ctrlView.getRecordBtnState(),true);
                        }
                        break;
                    default:
                        palmArmed = false;
                        palmRecArmed = false;
                        break;
                }
            }
        } else if (packetKind == 1) {
            final int msgType = aData[1];
            if (msgType == 101 || msgType == 103) {
                final String text = new String(aData, 2, aData.length - 2);
            } else if (msgType == 105) {
                devBusyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPointChanged(PointF aPercentLeftTop) {
        if (followMode && followState == 0) {
            followState = 1;
            final int started = device.startFollow(aPercentLeftTop.x, aPercentLeftTop.y) ? 1 : 0;
            String.format(Locale.ENGLISH, "ptPercent[%d]:[%.2f  %.2f]", started, aPercentLeftTop.x, aPercentLeftTop.y);
        } else {
            new StringBuilder().append( "onlxRectViewClickCbk: " ).append(  followMode ).append(  "  " ).append(  followState  );
        }
    }
    @Override
    public void onUavMessage(int what, MediaData.Message msg) {
        if (what == 200) {
            lastPalmTime = System.currentTimeMillis();
            palmHistoryIndex = (palmHistoryIndex + 1) % palmHistory.length;
            palmHistory[palmHistoryIndex].set(
                    ((msg.left + msg.right) / 2 - 0.5f),
                    (0.5f - (msg.top + msg.bottom) / 2));
            PointF avg = averagePalm();

            trackRectView.setRect(msg.left, msg.top, msg.right, msg.bottom);
            final float wmid = Math.abs(msg.left - msg.right) / 2;
            final float hmid = Math.abs(msg.top - msg.bottom) / 2;
            trackRectView.setBox(
                    avg.x + 0.5f - wmid,
                    0.5f - avg.y - hmid,
                    avg.x + 0.5f + wmid,
                    0.5f - avg.y + hmid);

            palmPosition.set(avg.x, avg.y);
            palmDetected = true;
        } else if (what == 201) {
            resetPalmHistory();
            palmPosition.set(0f, 0f);
            palmDetected = false;
            trackRectView.setRect(0, 0, 0, 0);
            trackRectView.setBox(0,0, 0,0);
        } else if (what == 300) {
            // State 2 means following. State 1, set by onPointChanged, drops back to 0 after 1500 ms
            // in the control loop, and 0 is idle.
            followState = 2;
            resetPalmHistory();
            palmPosition.set(0f, 0f);
            trackRectView.reset();
        } else if (what == 301) {
            lastFollowEventTime = System.currentTimeMillis();

            palmHistoryIndex = (palmHistoryIndex + 1) % palmHistory.length;
            PointF point = palmHistory[palmHistoryIndex];
            point.x = (msg.left + msg.right) / 2 - 0.5f;
            point.y = 0.5f - (msg.top + msg.bottom) / 2;
            PointF avg = averagePalm();

            trackRectView.setRect(msg.left, msg.top, msg.right, msg.bottom);
            final float wmid = Math.abs(msg.left - msg.right) / 2;
            final float hmid = Math.abs(msg.top - msg.bottom) / 2;
            trackRectView.setBox(
                    avg.x + 0.5f - wmid,
                    0.5f - avg.y - hmid,
                    avg.x + 0.5f + wmid,
                    0.5f - avg.y + hmid);

            palmPosition.set(avg.x, avg.y);

            following = true;
            followState = 2;
        } else if (what == 302) {
            following = false;
            followState = 0;
            resetPalmHistory();
            palmPosition.set(0f, 0f);
            trackRectView.reset();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.showToast(NewControlActivity.this,
                            NewControlActivity.this.getString(R.string.lossFollowing));
                }
            });

        } else if (what == 303) {
            following = false;
            followState = 0;
            resetPalmHistory();
            device.stopFollow();
            palmPosition.set(0f, 0f);
            trackRectView.reset();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.showToast(NewControlActivity.this,
                            NewControlActivity.this.getString(R.string.lossFollowfailed));
                }
            });
        }
    }

    // Sets every slot to (0,0), which averagePalm then skips, so stale positions do not pull the
    // next average.
    public final void resetPalmHistory() {
        synchronized (palmHistory) {
            palmHistoryIndex = 0;
            for (int i = 0; i < palmHistory.length; i++) {
                palmHistory[i].set(0f, 0f);
            }
        }
    }

    // Uses the same storage check as startRecording and needs an open device. The full-size image
    // is written to a date-named .jpg in the photo folder, then the sound and a toast follow.
    public final void takeSnapshot() {
        if (Build.VERSION.SDK_INT > 28 || (storagePermGranted = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE, true))) {
            if (!device.isOpen()) {
                AndroidUtils.showToast(this, getString(R.string.plsConnect));

                return;
            }
            String recDir = FileUtils.getRecFolder(this, "TRB FPV PIC");
            FileUtils.createDir(recDir);
            final Date now = new Date();


            String fileName = FileListing.fileNameFormat.format(now) + ".jpg";
            File fullPath = new File(recDir, fileName);
            String savPath = fullPath.getAbsolutePath();
            Point outSize = device.fixPreviewSize((int)frameSize.x, (int)frameSize.y, true,true);


            glView.snapshot(outSize.x, outSize.y, 1, savPath);
            device.getIndexAt(1);
            lxApplication.playSound(lxApplication.SOUND_TAKE_PHOTO, 0);

            Toast.makeText(this,getString(R.string.snapshot), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onSliderChanged(lx2bSlider slider) {
        new StringBuilder().append( "onlx2bSliderValueChange: " ).append(  slider.currentValue  );
    }

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView view, int state) {
        // Mirrors the GL view's zoom and its state value into the control view's tuning display.
        ctrlView.updateTuning(view.getScale(), state);
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView view, int motionEvent) {

    }

    @Override
    public void onTilt(float aAx, float aAy) {
        if (ctrlView == null)
            return;
        final boolean gyroOn = ctrlView.getGyoBtnState();
        if (!gyroOn)
            return;

        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_270) {
            aAx = -aAx;
            aAy = -aAy;
        }

        float limit = 1;
        if (aAx < limit && aAx > -limit) aAx = 0;
        if (aAy < limit && aAy > -limit) aAy = 0;
        float y = aAx * 10;
        float x = -(aAy * 10);
        ctrlView.setPathPosition(50f - x, 50f - y);
    }

    // Stops any running poll thread first, so at most one exists.
    public final void startPolling() {
        stopPolling();
        if (pollThread == null) {
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    public final void stopPolling() {
        PollThread thread = pollThread;
        if (thread != null) {
            thread.running = false;
            thread.interrupt();
            pollThread = null;
        }
    }

    @Override
    public void onCfgResult(MediaSource aSrc, int aCmd, String aData) {
        if (aCmd == 0 && !TextUtils.isEmpty(aData)) {
            try {
                JSONObject info = new JSONObject(aData);
                final int cmd = info.has(lxPro.lxCmd.keyCmd()) ? info.getInt(lxPro.lxCmd.keyCmd()) : -1;
                if (cmd == lxPro.lgDevCbk.getKId()) {
                    if (info.has(lxPro.lgDevCbk.keyDevCbkPic())) {
                        int val = info.getInt(lxPro.lgDevCbk.keyDevCbkPic());
                        takeSnapshot();
                    }
                    if (info.has(lxPro.lgDevCbk.keyDevCbkRec())) {
                        int val = info.getInt(lxPro.lgDevCbk.keyDevCbkRec());
                        if (recState != val) {
                            recState = val;
                            ctrlView.setTrackingState(val == 1,true);
                        }
                    }
                } else {
                    lxPro.lgStrSet.getKId();
                }
            } catch (Exception aError) {
                aError.printStackTrace();
            }
        }
    }



    @Override
    public void onDeviceStateChanged(MediaSource aProvider, MediaSource.Status aState) {
        if (aState == MediaSource.Status.Ed) {
            if (aProvider != null) {
                aProvider.startStream();
            }
            if (ctrlView != null)
                ctrlView.setCompassMode(false);

            resetSendRetry();
            devBusyText.setVisibility(View.GONE);
        } else if (aState == MediaSource.Status.Dis) {
            if (ctrlView != null) {
                ctrlView.setTrackingState(false, false);
            }
        }
        updateSettingsText();
    }

    @Override
    public void onSdkTypeChanged(SdkManager.SdkType aType) {
        if (ctrlView == null)
            return;
        applyViewType(device.isUavSdk() && device.isVisible());
    }

    @Override
    public void onFrame(MediaSource provider, lxPro.lgFrameInFo frame) {
        if (provider == null || frame == null)
            return;
        glView.setbFollowContentMode(mvView.getBRoll());
        int width = frame.W, height = frame.H;
        switch (frame.FrameType) {
            case 0: {
                break;
            }
            case 1: {
                final byte imageBytes[] = frame.FrameBuf;
                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (bm == null) {
                    return;
                }
                if (glView != null) {

                    lastFrame = bm;
                    width = lastFrame.getWidth();
                    height = lastFrame.getHeight();
                    final boolean bVer = Math.min(height, width) < 320;
                    final boolean bRotate = provider.needsRotate();
                    if (!mvView.getBRoll()) {
                        if(bVer&&bRotate){
                            glView.setRotate(-90);
                            int ww=width;width=height;height = ww;//交换
                        }else {
                            glView.setRotate(0);
                        }
                    }
                    boolean bVerMir=ctrlView.dispatchBackKey(bVer);
                    applyMirror(bVer,bVerMir,bVerMir);
                    glView.set(bm);
                    glView.requestRender();
                }

                // take a small snapshot of the frame for gesture detection
                if (gestureDetecting && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()) {
                    gestureDetecting=false;
                    final float snapScale = 480f / Math.min(width,height);
                    glView.snapshot((int) (width * snapScale),(int) (height * snapScale), 1, null, this);

                }
                break;
            }
            case 2: {
                if (glView != null) {
                    glView.set(frame.FrameBuf, width, height);
                    glView.requestRender();
                }
                break;
            }
        }
        // The recorded size is the displayed one, after any swap, so photo and recording sizes
        // follow the rotation.
        if (width > 0 && height > 0)
            frameSize.set(width, height);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutViews();
    }
    public void onControlClick(View aView) {

        // testToggle starts true, so the first click starts the stream and the next one stops it.
        if (aView.getId() == R.id.testBtn) {
            testToggle=!testToggle;
            if(testToggle){
                device.stopStream();
            }
            else{
                device.startStream();
                ctrlView.setCompassMode(false);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidUtils.setFullScreen(this, true);

        setContentView(R.layout.activity_control);

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.loginbgimg);

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    if (!(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))
                        return;
                    boolean landscape = rotation == Surface.ROTATION_270;
                    logOrientation(landscape);
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        initViews();
        layoutViews();
        handFlowCtrl = new TiltSensor(this);
        gestureDetector = new lxGesture(this);
        // Sets the detector's two score thresholds to 0.9 and 0.8.
        gestureDetector.setThreshold(0.9f, 0.8f);
        device.restoreState(savedInstanceState);
        device.stateListener = this;
        resetSendRetry();

        // Control loop: wakes every 1 ms and runs each task on its own interval. Effects render
        // every 25 ms, the follow timeout is checked every tick, the record timer text updates
        // every 330 ms, the fps label every 250 ms, and control frames go out every 50 ms. An
        // interrupt ends the thread, as does running being cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                long lastRenderTime = 0;
                long lastFollowTime = 0;
                long lastYawTime = 0;
                long lastRecTextTime = 0;
                long lastFpsTime = 0;
                long lastRollTime = 0;
                long lastControlTime = 0;
                while (running) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException aError) {
                        return;
                    }
                    final long now = System.currentTimeMillis();
                    if (now - lastRenderTime > 25) {
                        if (glView != null && mvView != null) {
                            boolean rippleOn = mvView.getWaterRippleFilter();
                            boolean rollOn = mvView.getBRoll();
                            glView.setbFollowContentMode(rollOn);
                            if (rippleOn) {
                                mvView.setWaterRippleAddSpeed(0.1f);
                            }
                            if (rollOn) {
                                glView.setRotateDx(1f);
                            }
                            if ( rippleOn || rollOn)
                                glView.requestRender();
                        }
                        lastRenderTime = now;
                    }
                    // a target was picked but the follow did not start in time
                    if (followState == 1) {
                        if (now - lastFollowTime > 1500) {
                            followState = 0;
                            following = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.showToast(NewControlActivity.this,
                                            NewControlActivity.this.getString(R.string.lossFollowTimeOut));
                                }
                            });
                        }
                    } else {
                        lastFollowTime = now;
                    }
                    if (glView != null && glView.getRecState() == 2) {
                        if (now - lastRecTextTime > 330) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String aVal = formatElapsed(glView.getRecTimeMs());
                                    ctrlView.setRecordText(aVal);
                                }
                            });
                            lastRecTextTime = now;
                        }
                    } else {
                        lastRecTextTime = now;
                    }
                    if (now - lastFpsTime > 250) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fpsText.setText(""+(device.isOpen()?(glView.getCurFps()):0) + " fps");
                            }
                        });
                        lastFpsTime = now;
                    }

                    // voice commands last two seconds
                    if (yawDir != 0) {
                        if (now - lastYawTime > 2000) {
                            yawDir = 0;
                        }
                    } else
                        lastYawTime = now;
                    if (rollDir != 0) {
                        if (now - lastRollTime > 2000) {
                            rollDir = 0;
                        }
                    } else
                        lastRollTime = now;

                    // After a gap of more than 1500 ms, sending restarts and flowSec is 0.
                    // Example: steady sends 50 ms apart report about 50 each. One extra event is
                    // reported after 5000 ms of continuous sending; resetFollow re-enables it once
                    // sending stops.
                    if (now - lastControlTime > 50) {
                        if (updateControls()) {
                            if (lastSendTime == 0 || now - lastSendTime > 1500) {
                                lastSendTime = now;
                                lastRecordTime = now;
                                followActive = true;
                            }
                            if (lastRecordTime == 0) {
                                lastRecordTime = now;
                                followActive = true;
                            }
                            long flowSec = now - lastSendTime;
                            lastSendTime = now;
                            Telemetry.channel.report(NewControlActivity.this, flowSec);
                            if (followActive && now - lastRecordTime > 5000) {
                                followActive = false;
                                lastRecordTime = now;
                                Telemetry.channel.reportEvent(NewControlActivity.this, 1L);
                            }
                        } else {
                            resetFollow();
                        }
                        lastControlTime = now;
                    }
                }
            }
        }).start();
    }
    @Override
    public void onDestroy() {
        ctrlView.resetState();
        orientationListener.disable();
        running = false;
        stopSpeech();
        if (speechRecognizer != null) {
            speechRecognizer.shutdown();
        }
        gestureDetector.Destroy();
        super.onDestroy();
    }
    // Locking turns tilt listening on and fixes the current landscape side, reverse for rotation
    // 270. Unlocking stops tilt listening and lets the user turn between the two landscape sides.
    public final void setOrientationLock(boolean aLanscape) {
        handFlowCtrl.setListening(aLanscape);
        if (aLanscape) {
            int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            setRequestedOrientation(rotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        ctrlView.setOnoffBtnState( ctrlView.getOnoffBtnState());
        device.onPause();
        device.stateListener = null;
        device.frameListener = null;
        device.cfgListener = null;
        handFlowCtrl.listener = null;
        device.dataListener = null;
        trackRectView.listener = null;
        glView.mGestureCbk = null;

        ctrlView.setTrackingState(false, false);
        device.setRecordFlag(false);
        device.stopStream();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        device.onResume();
        device.stateListener = this;
        device.frameListener = this;
        device.cfgListener = this;
        device.dataListener = this;
        handFlowCtrl.listener = this;
        trackRectView.listener = this;
        glView.mGestureCbk = this;
        devBusyText.setVisibility(device.isDevBusy()?View.VISIBLE:View.GONE);
        if (device.isOpen()) {
            device.startStream();
            ctrlView.setCompassMode(false);
        }
        if (!device.isOpen()) {
            if (glView != null) {
                glView.set(0xFF12222F);
                frameSize.set(bgBitmap.getWidth(), bgBitmap.getHeight());
                glView.setRotate(0);
                glView.requestRender();
            }
        }
        applyViewType(device.isUavSdk() && device.isVisible());
        boolean bCamBtn=ctrlView.getSwCamBtnState();
        boolean mirrorOn=ctrlView.getMirrorBtnState();
        applyMirror(bCamBtn,mirrorOn,mirrorOn);
    }


    @Override
    public void onStateChanged(boolean aFound, MediaData.MediaMessage msg) {
        // Maps the device's found and lost reports to palm messages 200 and 201 in onUavMessage.
        onUavMessage(aFound ? 200 : 201, msg);
    }
    @Override
    public void onSnapshotCbk(int aResult, int aWidth, int aHeight, int aSrcWidth, int aSrcHeight, int aFormat, int[] aPixels, String aFileName) {
        // Only snapshots without a file name come from the gesture chain; photo and thumbnail
        // snapshots carry a path and are ignored here. snapshotCount serves as the frame index for
        // the skip count.
        if (ctrlView!=null && ctrlView.getGestureBtnState() && aFileName==null) {
            ++snapshotCount;
            if(aResult!=0){
                // No pixels: nothing is detected, so re-arm as a detection with no sign does.
                uiHandler.sendEmptyMessageDelayed(200, 300);
                return;
            }

            detectGesturesAsync(new IntFrameData(aPixels, 1), aWidth, aHeight, snapshotCount);

        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        if(hypothesis!=null) {
            String spoken = hypothesis.getHypstr();
            if(TextUtils.isEmpty(spoken))
                return;
            Toast.makeText(this, spoken, Toast.LENGTH_SHORT).show();
            try {
                if (ctrlView != null) {
                    if (spoken.equals("起飞") || spoken.equals("fly")) {
                        ctrlView.setUpBtnState(true);
                    } else if (spoken.equals("降落") || spoken.equals("land")) {
                        ctrlView.setDownBtnState(true);
                    } else if (spoken.equals("向后") || spoken.equals("backward")) {
                        yawDir = -1;

                    } else if (spoken.equals("向前") || spoken.equals("forward")) {
                        yawDir = 1;
                    } else if (spoken.equals("向右") || spoken.equals("right")) {
                        rollDir = 1;

                    } else if (spoken.equals("向左") || spoken.equals("left")) {
                        rollDir = -1;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if (hypothesis==null) return;
        String spoken = hypothesis.getHypstr();
        new StringBuilder().append( "onPartialResult: " ).append(  spoken  );
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
        // Restarting after end of speech, an error or a timeout keeps the recognizer listening
        // until stopSpeech detaches it.
        restartSpeech();
    }

    @Override
    public void onError(Exception e) {
        restartSpeech();
    }

    @Override
    public void onTimeout() {
        restartSpeech();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] params, int[] results) {
        super.onRequestPermissionsResult(requestCode, params, results);
        for (int i = 0; i < params.length; i++) {
            if (results[i]==PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_CODE_STORAGE) {
                    storagePermGranted = true;
                } else if (requestCode == REQUEST_CODE_MIC) {
                    audioPermGranted = true;
                } else if (requestCode == REQUEST_CODE_PERMISSION ) {
                    if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED ) {
                        startSpeechSetup();
                    }
                }
                break;

            }
        }

    }


}
