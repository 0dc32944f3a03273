package app.util;

/**
 * R8's helper for an enum it has unboxed to int: a constant is stored as its ordinal plus one, so
 * that 0 can stand for null.
 */
public final class CameraIdMapper {
    private CameraIdMapper() {
    }

    public static int ordinal(int value) {
        return value - 1;
    }

    /** The n constants of such an enum, 1 to n. */
    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
