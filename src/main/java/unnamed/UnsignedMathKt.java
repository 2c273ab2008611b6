package unnamed;

/**
 * 无符号运算
 */
public final class UnsignedMathKt {

    @InlineOnly
    @SinceVersion(version = "1.5")
    @OptInMarker(markerClass = ExperimentalUnsignedTypes.class)
    public static final int minUnsignedInt(int a, int b) {
        // Thin wrappers: the int or long bits pass unchanged to UnsignedMath, and the result is
        // returned as-is.
        return UnsignedMath.minUnsignedInt(a, b);
    }

    @InlineOnly
    @SinceVersion(version = "1.5")
    @OptInMarker(markerClass = ExperimentalUnsignedTypes.class)
    public static final long minUnsignedLong(long a, long b) {
        return UnsignedMath.minUnsignedLong(a, b);
    }

    @InlineOnly
    @SinceVersion(version = "1.5")
    @OptInMarker(markerClass = ExperimentalUnsignedTypes.class)
    public static final int maxUnsignedInt(int a, int b) {
        return UnsignedMath.maxUnsignedInt(a, b);
    }

    @InlineOnly
    @SinceVersion(version = "1.5")
    @OptInMarker(markerClass = ExperimentalUnsignedTypes.class)
    public static final long maxUnsignedLong(long a, long b) {
        return UnsignedMath.maxUnsignedLong(a, b);
    }
}
