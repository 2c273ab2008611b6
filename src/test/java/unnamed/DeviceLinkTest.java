package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briviLio.lxPro;
import com.renberio.camtechfpv.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The device link from MainActivity's start, with the camera, the UAV or nothing answering
 * (system property fpv.device); the frames the app sends are read back from fpv.device.frames.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private File frames;
    private final SdkManager sdk = SdkManager.getInstance();
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        frames = new File(dir.getRoot(), "frames.txt");
        System.setProperty("fpv.device.frames", frames.getPath());
    }

    @After
    public void tearDown() {
        close();
        sdk.frameListener = null;
        sdk.dataListener = null;
        sdk.fwUpdateListener = null;
        System.clearProperty("fpv.device");
        System.clearProperty("fpv.device.frames");
    }

    private void start(String device) {
        System.setProperty("fpv.device", device);
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    // Leaving MainActivity disconnects every device.
    private void close() {
        if (home != null) {
            home.pause().stop().destroy();
            home = null;
        }
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> sent() throws Exception {
        return frames.exists() ? Files.readAllLines(frames.toPath()) : new ArrayList<>();
    }

    @Test
    public void cameraConnectsAndKeepsTheNeutralStickFrames() throws Exception {
        start("camera");
        await(() -> sdk.isOpen());
        assertEquals(SdkManager.SdkType.Fld, sdk.getSdkType());
        await(() -> {
            try {
                return sent().size() >= 3;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(sent().size() >= 3);
        for (String line : sent()) {
            assertEquals("6680808080404099", line);
        }
    }

    @Test
    public void cameraStreamsAPictureWhileTheStreamIsOn() throws Exception {
        start("camera");
        await(() -> sdk.isOpen());
        List<lxPro.lgFrameInFo> got = new ArrayList<>();
        sdk.frameListener = new SdkManager.FrameListener() {
            public void onFrame(MediaSource source, lxPro.lgFrameInFo frame) {
                got.add(frame);
            }

            public void onUavMessage(int event, MediaData.Message message) {
            }
        };
        sdk.getFormat();
        await(() -> got.size() >= 2);
        lxPro.lgFrameInFo f = got.get(0);
        assertEquals(2, f.FrameType);
        assertEquals(f.W * f.H * 3 / 2, f.FrameBuf.length);
        sdk.stopStream();
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        int n = got.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, got.size());
    }

    @Test
    public void uavAnsweringSwitchesTheTypeToUav() throws Exception {
        start("uav");
        await(() -> sdk.getSdkType() == SdkManager.SdkType.Uav);
        assertEquals(SdkManager.SdkType.Uav, sdk.getSdkType());
        assertTrue(sdk.isOpen());
    }

    @Test
    public void withNothingAnsweringTheLinkStaysDown() throws Exception {
        start("none");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sdk.isOpen());
        assertEquals(MediaSource.Status.Dis, FldDevice.getInstance().getRenderer());
        assertFalse(MediaData.getInstance().isOpen());
        assertTrue(sdk.writeBytes(new byte[]{1}) < 0);
        assertTrue(sent().isEmpty());
    }

    @Test
    public void firmwareUpgradeReportsProgressUpToDone() throws Exception {
        start("camera");
        await(() -> sdk.isOpen());
        File fw = dir.newFile("fw.bfu");
        Files.write(fw.toPath(), new byte[5000]);
        List<Float> progress = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger last = new AtomicInteger(-1);
        sdk.fwUpdateListener = (source, flag, percent) -> {
            progress.add(percent);
            last.set(flag);
        };
        assertTrue(sdk.isStarted());
        assertTrue(sdk.getIdOf(new File(dir.getRoot(), "missing.bfu").getPath()) < 0);
        assertEquals(0, sdk.getIdOf(fw.getPath()));
        await(() -> last.get() == 2);
        assertEquals(2, last.get());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
    }

    @Test
    public void wifiNameAndPasswordAreAnswered() throws Exception {
        start("camera");
        await(() -> sdk.isOpen());
        assertEquals(0, sdk.indexOfName("WIFI_NEW"));
        close();
        int code = sdk.indexOfName("WIFI_NEW");
        assertTrue(code < 0);
        assertTrue(sdk.getLabel(code).endsWith("not connected"));
        List<String> replies = new ArrayList<>();
        sdk.dataListener = new SdkManager.DataListener() {
            public void onFlowData(MediaSource source, byte[] data) {
                replies.add(new String(data, 2, data.length - 2, StandardCharsets.UTF_8));
            }

            public void onSerialData(MediaSource source, byte[] data) {
            }
        };
        start("uav");
        await(() -> sdk.getSdkType() == SdkManager.SdkType.Uav);
        assertEquals(0, sdk.indexOfName("FLOW_NEW"));
        assertEquals(0, sdk.getIndexOfKey("abcd1234"));
        await(() -> replies.size() == 2);
        assertEquals("<e=0>,s=FLOW_NEW", replies.get(0));
        assertEquals("<e=0>,k=abcd1234", replies.get(1));
        assertEquals("abcd1234", sdk.getCurrentUrl());
        sdk.getIndexOfKey("12345678");
    }
}
