/*
 * An immutable width and height pair that can be built from rotated dimensions and scaled into new
 * instances.
 */
package unnamed;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(int width, int height, int rotation) {
        // Swap the dimensions when rotated by 90 or 270 degrees
        if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            // For example, new Size(640, 480, 90) stores width 480 and height 640, while rotations
            // 0 and 180 keep 640x480.
            this.width = height;
            this.height = width;
        }
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Size divide(int divisor) {
        // Integer division truncates, so 641x481 divided by 2 gives 320x240; a divisor of 0 throws
        // ArithmeticException.
        return new Size(width / divisor, height / divisor);
    }

    public Size multiply(float mult) {
        // The cast truncates toward zero, so 5x3 multiplied by 1.5 gives 7x4.
        return new Size((int) (width * mult), (int) (height * mult));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(9);
        sb.append(width);
        sb.append("x");
        sb.append(height);
        return sb.toString();
    }

}
