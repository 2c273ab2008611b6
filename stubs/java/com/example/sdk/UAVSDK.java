/*
 * Stand-in for the UAV's SDK (com.example.sdk.UAVSDK, the drone maker's library): a plain Java device with only the
 * members the app calls (lxApplication, MainActivity: getInstance, nativeCreate, nativeDestroy; unnamed.MediaData:
 * the rest).
 *
 * Which device answers is the Java system property fpv.device, read at each connect():
 *   uav     this UAV answers: onConnect(true), then JPEG frames (a grey ramp with a moving white bar) while the
 *           video is on;
 *   camera  the WiFi camera answers (stubs/c/lxPro.c), this UAV stays silent;
 *   none    (default) nothing answers.
 * Every frame the app sends is appended as one line of lower-case hex to the file named by the system property
 * fpv.device.frames (default target/device-frames.txt), the same file the camera stand-in writes.
 * upgrade(path) reports onUpgrade(0, 0), onUpgrade(1, 0.1 .. 1), then onUpgrade(2, 1); setSsid / setPassword answer
 * through onData with {1, 0x67, "<e=0>,s=NAME"} / {1, 0x67, "<e=0>,k=KEY"}.
 * follow(x, y) answers onTrack(300) and then, each 100 ms tick until stopFollow(), the target's box (0.2 x 0.3 around
 * the point) as onTrack(301); with hand flow on, each tick reports the palm's box (centred) as onTrack(200). Whether
 * the UAV sees the target is the system property fpv.uav.target, read at each tick:
 *   found   (default) as above;
 *   lost    the followed target is lost: onTrack(302) and the follow ends; no palm: onTrack(201);
 *   failed  the follow fails: onTrack(303) and the follow ends; no palm: onTrack(201).
 */
package com.example.sdk;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class UAVSDK {
    public interface Listener {
        void onConnect(boolean connected);
        void onData(byte[] data);
        void onVideo(byte[] jpeg);
        void onUpgrade(int state, float percent);
        // box: left, top, right, bottom as fractions of the picture, or null
        void onTrack(int event, float[] box);
    }

    private static final UAVSDK instance = new UAVSDK();
    private volatile Listener listener;
    private volatile boolean connected, video, upgrading, handFlow;
    // The followed point, null while not following.
    private volatile float[] target;
    private Thread link;
    private String password = "12345678";

    public static UAVSDK getInstance() {
        return instance;
    }

    public int nativeCreate() {
        return 0;
    }

    public int nativeDestroy() {
        disconnect();
        return 0;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized int connect() {
        if (link != null || !"uav".equals(System.getProperty("fpv.device", "none"))) {
            return link != null ? 0 : -1;
        }
        link = new Thread(() -> {
            connected = true;
            call(l -> l.onConnect(true));
            for (int n = 0; connected; n++) {
                if (video) {
                    byte[] jpeg = picture(n);
                    call(l -> l.onVideo(jpeg));
                }
                track();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        });
        link.setDaemon(true);
        link.start();
        return 0;
    }

    public synchronized void disconnect() {
        if (link == null) {
            return;
        }
        connected = false;
        video = false;
        target = null;
        handFlow = false;
        link.interrupt();
        link = null;
        call(l -> l.onConnect(false));
    }

    public int send(byte[] data) {
        if (!connected || data == null) {
            return -1;
        }
        StringBuilder line = new StringBuilder();
        for (byte b : data) {
            line.append(String.format("%02x", b & 0xff));
        }
        try (FileWriter out = new FileWriter(System.getProperty("fpv.device.frames", "target/device-frames.txt"), true)) {
            out.write(line.append('\n').toString());
        } catch (IOException e) {
            return -1;
        }
        return data.length;
    }

    public void startVideo() {
        video = connected;
    }

    public void stopVideo() {
        video = false;
    }

    public String getPassword() {
        return connected ? password : null;
    }

    public int setSsid(String ssid) {
        return reply("s", ssid);
    }

    public int setPassword(String key) {
        int r = reply("k", key);
        if (r == 0) {
            password = key;
        }
        return r;
    }

    private int reply(String what, String value) {
        if (!connected || value == null) {
            return -1;
        }
        byte[] text = ("<e=0>," + what + "=" + value).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[text.length + 2];
        data[0] = 1;
        data[1] = 0x67;
        System.arraycopy(text, 0, data, 2, text.length);
        call(l -> l.onData(data));
        return 0;
    }

    public int upgrade(String path) {
        if (!connected) {
            return -1;
        }
        File file = new File(path);
        if (!file.canRead() || upgrading) {
            return file.canRead() ? -3 : -2;
        }
        upgrading = true;
        new Thread(() -> {
            call(l -> l.onUpgrade(0, 0f));
            for (int i = 1; i <= 10 && upgrading; i++) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    break;
                }
                float p = i / 10f;
                call(l -> l.onUpgrade(1, p));
            }
            if (upgrading) {
                call(l -> l.onUpgrade(2, 1f));
            }
            upgrading = false;
        }).start();
        return 0;
    }

    public void stopUpgrade() {
        upgrading = false;
    }

    public int follow(float x, float y) {
        if (!connected) {
            return -1;
        }
        call(l -> l.onTrack(300, null));
        target = new float[]{x, y};
        return 0;
    }

    public void stopFollow() {
        target = null;
    }

    public int setHandFlow(boolean on) {
        if (!connected) {
            return -1;
        }
        handFlow = on;
        return 0;
    }

    private void track() {
        boolean found = "found".equals(System.getProperty("fpv.uav.target", "found"));
        float[] t = target;
        if (t != null && found) {
            call(l -> l.onTrack(301, new float[]{Math.max(0, t[0] - 0.1f), Math.max(0, t[1] - 0.15f),
                    Math.min(1, t[0] + 0.1f), Math.min(1, t[1] + 0.15f)}));
        } else if (t != null) {
            target = null;
            call(l -> l.onTrack("lost".equals(System.getProperty("fpv.uav.target")) ? 302 : 303, null));
        }
        if (handFlow) {
            call(l -> l.onTrack(found ? 200 : 201, found ? new float[]{0.42f, 0.4f, 0.58f, 0.6f} : null));
        }
    }

    private interface Call {
        void to(Listener l);
    }

    private void call(Call c) {
        Listener l = listener;
        if (l != null) {
            c.to(l);
        }
    }

    private static byte[] picture(int n) {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int x = 0; x < 640; x += 8) {
            int v = 16 + x * 200 / 640;
            g.setColor(new Color(v, v, v));
            g.fillRect(x, 0, 8, 360);
        }
        g.setColor(Color.WHITE);
        g.fillRect(n * 8 % 640, 0, 32, 360);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
