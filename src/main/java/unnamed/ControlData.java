package unnamed;

/**
 * One control frame of the flight screen. Sticks and trims are 0..1 with 0.5 at the centre.
 * toBytes gives the 8-byte frame 0x66, aileron, elevator, throttle, rudder, flags, XOR of bytes
 * 1..5, 0x99; with everything centred and only the light (altitude hold) flag set that is the idle
 * frame {0x66,0x80,0x80,0x80,0x80,0x40,0x40,0x99}. Each trim step of 1/64 moves its axis by one
 * unit, and speed 0/1/2 scales the aileron and elevator throw to 30/60/100 %. toUavBytes adds a
 * mode byte (speed, hand flag, follow flag) before the checksum.
 */
public class ControlData {
    public static final float[] SPEED_RATES = {0.3f, 0.6f, 1.0f};
    public float throttle = 0.5f, rudder = 0.5f, aileron = 0.5f, elevator = 0.5f;
    public float throttleTrim = 0.5f, rudderTrim = 0.5f, aileronTrim = 0.5f, elevatorTrim = 0.5f;
    public boolean upBtn, downBtn, stopBtn, rollBtn, backBtn, headlessBtn, gyroCheckBtn, lightBtn, handFlag, followFlag;
    public int speed = 0;

    public ControlData() {
    }

    public static byte axis(float value, float trim, float rate) {
        int v = Math.round((0.5f + (value - 0.5f) * rate) * 255 + (trim - 0.5f) * 64);
        return (byte) Math.max(0, Math.min(255, v));
    }

    public final byte flags() {
        return (byte) ((upBtn ? 0x01 : 0) | (downBtn ? 0x02 : 0) | (stopBtn ? 0x04 : 0) | (rollBtn ? 0x08 : 0)
                | (headlessBtn ? 0x10 : 0) | (gyroCheckBtn ? 0x20 : 0) | (lightBtn ? 0x40 : 0) | (backBtn ? 0x80 : 0));
    }

    public final byte[] build(int length) {
        float rate = SPEED_RATES[Math.max(0, Math.min(2, speed))];
        byte[] frame = new byte[length];
        frame[0] = 0x66;
        frame[1] = axis(aileron, aileronTrim, rate);
        frame[2] = axis(elevator, elevatorTrim, rate);
        frame[3] = axis(throttle, throttleTrim, 1);
        frame[4] = axis(rudder, rudderTrim, 1);
        frame[5] = flags();
        if (length > 8) {
            frame[6] = (byte) (speed | (handFlag ? 0x04 : 0) | (followFlag ? 0x08 : 0));
        }
        frame[length - 1] = (byte) 0x99;
        checksum(frame);
        return frame;
    }

    // XOR of the bytes between the 0x66 head and the checksum.
    public static void checksum(byte[] frame) {
        byte x = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            x ^= frame[i];
        }
        frame[frame.length - 2] = x;
    }

    public byte[] toBytes() {
        return build(8);
    }

    public byte[] toUavBytes() {
        return build(9);
    }

    // Both layouts hold aileron at 1 and elevator at 2; sels names the layout of the frame.
    public void applyXRoll(byte[] frame, byte v, int sels) {
        frame[1] = v;
        checksum(frame);
    }

    public void applyYRoll(byte[] frame, byte v, int sels) {
        frame[2] = v;
        checksum(frame);
    }
}
