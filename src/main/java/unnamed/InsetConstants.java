/*
 * Inset fractions as floats, plus a mutable pair of integer left and top offsets.
 */
package unnamed;

public class InsetConstants {
    public static final float BOTTOM_INSET = 0.025f;
    public static final float TOP_INSET = 0.11f;

    /**
     * Starts at zero, and set overwrites both fields together.
     */
    public static class Insets {
        public int left;
        public int top;

        public Insets() {
            this.left = 0;
            this.top = 0;
        }

        public Insets(int newLeft, int newTop) {
            this.left = newLeft;
            this.top = newTop;
        }

        public void set(int newLeft, int newTop) {
            this.left = newLeft;
            this.top = newTop;
        }
    }
}
