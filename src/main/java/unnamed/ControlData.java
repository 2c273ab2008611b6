package unnamed;

/**
 * The flight screen's control frame under its own names, built by StickConfig: rudder is yaw,
 * aileron roll, elevator pitch; up, down and stop are takeoff, land and emergency, the 3D flip
 * takes the 0x08 bit, the light (altitude hold) the 0x40 bit and gyro calibration 0x80. Speed
 * 0/1/2 scales the aileron and elevator throw to 30/60/100 %; the UAV frame's mode byte carries
 * the speed, the hand flag (0x04) and the follow flag (0x08).
 */
public class ControlData extends StickConfig {
    public static final float[] SPEED_RATES = {0.3f, 0.6f, 1.0f};
    public float rudder, aileron, elevator, rudderTrim, aileronTrim, elevatorTrim;
    public boolean upBtn, downBtn, stopBtn, rollBtn, backBtn, headlessBtn, gyroCheckBtn, lightBtn, handFlag, followFlag;
    public int speed = 0;

    public final void load() {
        float rate = SPEED_RATES[Math.max(0, Math.min(2, speed))];
        yaw = rudder;
        yawTrim = rudderTrim;
        roll = 0.5f + (aileron - 0.5f) * rate;
        rollTrim = aileronTrim;
        pitch = 0.5f + (elevator - 0.5f) * rate;
        pitchTrim = elevatorTrim;
        takeoff = upBtn;
        land = downBtn;
        emergency = stopBtn;
        gimbal = rollBtn;
        headless = headlessBtn;
        calibrate = gyroCheckBtn;
        armed = lightBtn;
        mode = speed | (handFlag ? 0x04 : 0) | (followFlag ? 0x08 : 0);
    }

    public byte[] toBytes() {
        load();
        return buildDefault();
    }

    public byte[] toUavBytes() {
        load();
        return buildAlternate();
    }

    // Both layouts hold the aileron at 1 and the elevator at 2; the XOR is made again.
    public void applyXRoll(byte[] frame, byte v, int sels) {
        patch(frame, 1, v);
    }

    public void applyYRoll(byte[] frame, byte v, int sels) {
        patch(frame, 2, v);
    }

    private static void patch(byte[] frame, int index, byte v) {
        int n = frame.length;
        frame[index] = v;
        frame[n - 2] = 0;
        for (int i = 1; i < n - 2; i++) {
            frame[n - 2] ^= frame[i];
        }
    }
}
