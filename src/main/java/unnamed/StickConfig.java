package unnamed;

/**
 * One stick frame: the four sticks and their trims (0..1, 0.5 = centre) and the action flags.
 * buildDefault gives the 8-byte frame 0x66, roll, pitch, throttle, yaw, flags, XOR of those five,
 * 0x99; buildAlternate, for the UAV's flow board, puts the mode and heartbeat bytes before the XOR.
 */
public class StickConfig {
    public float throttle, yaw, pitch, roll;
    public float throttleTrim, yawTrim, pitchTrim, rollTrim;
    public boolean headless, calibrate, takeoff, land, emergency, gimbal, heartbeatReceived, armed;
    public int mode;

    public byte[] buildDefault() {
        return build(new byte[8]);
    }

    public byte[] buildAlternate() {
        byte[] frame = new byte[10];
        frame[6] = (byte) mode;
        frame[7] = (byte) (heartbeatReceived ? 1 : 0);
        return build(frame);
    }

    private byte[] build(byte[] frame) {
        int n = frame.length;
        frame[0] = 0x66;
        frame[1] = axis(roll, rollTrim);
        frame[2] = axis(pitch, pitchTrim);
        frame[3] = axis(throttle, throttleTrim);
        frame[4] = axis(yaw, yawTrim);
        frame[5] = (byte) ((takeoff ? 0x01 : 0) | (land ? 0x02 : 0) | (emergency ? 0x04 : 0) | (gimbal ? 0x08 : 0)
                | (headless ? 0x10 : 0) | (armed ? 0x40 : 0) | (calibrate ? 0x80 : 0));
        for (int i = 1; i < n - 2; i++) {
            frame[n - 2] ^= frame[i];
        }
        frame[n - 1] = (byte) 0x99;
        return frame;
    }

    // 0..255 with 128 at the centre; a trim moves the centre by up to 32 either way.
    private static byte axis(float value, float trim) {
        return (byte) Math.max(0, Math.min(255, Math.round(value * 255 + (trim - 0.5f) * 64)));
    }
}
