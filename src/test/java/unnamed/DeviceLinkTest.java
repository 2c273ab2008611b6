package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device link from MainActivity's start, with the camera or the UAV answering (system
 * property fpv.device); the frames the app sends are read back from fpv.device.frames.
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
    public void uavAnsweringSwitchesTheTypeToUav() throws Exception {
        start("uav");
        await(() -> sdk.getSdkType() == SdkManager.SdkType.Uav);
        assertEquals(SdkManager.SdkType.Uav, sdk.getSdkType());
        assertTrue(sdk.isOpen());
    }
}
